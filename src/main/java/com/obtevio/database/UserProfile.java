package com.obtevio.database;

import com.obtevio.operation.MessageSyncOperation;
import com.obtevio.util.Constants;
import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;

import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class UserProfile {

   /**
    * Loaded once, when the class initializes. Every static setter writes the whole profile back to
    * the "user" store.
    */
   private static final UserProfile instance = loadOrCreate();

   public static UserProfile getInstance() {
      return instance;
   }

   private boolean cmwap;

   /**
    * A null or empty server is replaced by the default. challenge and signature start empty and
    * are never serialized, so they last only for this run.
    */
   private UserProfile(String code, String name, String nickname,
           String secret, boolean cmwap, String server, long lastSync,
           byte sortOrder, byte displayStyle, byte language, byte timezoneOffset,
           boolean timezoneFix, byte version) {
      super();
      this.code = code;
      this.name = name;
      this.nickname = nickname;
      this.secret = secret;
      this.cmwap = cmwap;
      this.server = server == null || server.equals("")
                                                      ? "server.example"
                                                      : server;
      this.lastSync = lastSync;
      this.sortOrder = sortOrder;
      this.displayStyle = displayStyle;
      this.language = language;
      this.timezoneOffset = timezoneOffset;
      this.challenge = "";
      this.signature = "";
      this.timezoneFix = timezoneFix;
      this.version = version;

      truncateFields();
   }

   /**
    * Limits: code 4, name 17, secret 8, nickname 17, the same ones the isValid checks use. No
    * field may be null here.
    */
   private void truncateFields() {
      if (code.length() > 4) {
         code = code.substring(0, 4);
      }
      if (name.length() > 17) {
         name = name.substring(0, 17);
      }
      if (secret.length() > 8) {
         secret = secret.substring(0, 8);
      }
      if (nickname.length() > 17) {
         nickname = nickname.substring(0, 17);
      }
   }

   /**
    * Code, name and label reject blank input after trimming. Secret rejects only the empty string,
    * so spaces pass. Lengths are checked on the untrimmed string.
    */
   public static boolean isValidCode(String s) {
      return !(s.trim().equals("") || s.length() > 4);
   }

   public static boolean isValidName(String s) {
      return !(s.trim().equals("") || s.length() > 17);
   }

   public static boolean isValidLabel(String s) {
      return !(s.trim().equals("") || s.length() > 17);
   }

   public static boolean isValidSecret(String s) {
      return !(s.equals("") || s.length() > 8);
   }

   /**
    * Only the first record is read. An empty store gets a default profile written. Any failure
    * returns an unsaved default.
    */
   private static UserProfile loadOrCreate() {
      RecordStore userStore;

      UserProfile u = null;

      try {
         userStore = RecordStore.openRecordStore("user", true);
         RecordEnumeration e = userStore.enumerateRecords(null, null, false);

         if (e.hasNextElement()) {
            return deserialize(userStore.getRecord(e.nextRecordId()));
         }

         u = new UserProfile("", "", "", "", false, "server.example", 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, false, (byte) 0);
         byte b[] = u.serialize();
         userStore.addRecord(b, 0, b.length);
      } catch (Throwable ignore) {
      }

      if (u == null) {
         u = new UserProfile("", "", "", "", false, "server.example", 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, false, (byte) 0);
      }

      return u;
   }

   /**
    * Overwrites the first record. If the store has none, nextRecordId throws and the failure is
    * swallowed, so nothing is saved.
    */
   public static void save() {
      RecordStore userStore;
      try {
         userStore = RecordStore.openRecordStore("user", true);
         RecordEnumeration e = userStore.enumerateRecords(null, null, false);
         byte b[] = instance.serialize();
         userStore.setRecord(e.nextRecordId(), b, 0, b.length);
         e.destroy();
         userStore.closeRecordStore();
      } catch (Throwable ignore) {
      }
   }

   /**
    * Order must match serialize() field for field. The confirmed ID array stored after the profile
    * is passed to MessageSyncOperation as a side effect.
    */
   private static UserProfile deserialize(byte[] b) throws IOException {
      DataReader r = new DataReader(b);
      UserProfile retVal = null;

      retVal = new UserProfile(r.readString(),
                               r.readString(),
                               r.readString(),
                               r.readString(),
                               r.readBoolean(),
                               r.readString(),
                               r.readLong(),
                               r.readByte(),
                               r.readByte(),
                               r.readByte(),
                               r.readByte(),
                               r.readBoolean(),
                               r.readByte());

      MessageSyncOperation.setConfirmedIds(r.readLongArray());

      return retVal;
   }

   private byte[] serialize() {
      return new DataWriter().writeString(code)
                             .writeString(name)
                             .writeString(nickname)
                             .writeString(secret)
                             .writeBoolean(cmwap)
                             .writeString(server)
                             .writeLong(lastSync)
                             .writeByte(sortOrder)
                             .writeByte(displayStyle)
                             .writeByte(language)
                             .writeByte(timezoneOffset)
                             .writeBoolean(timezoneFix)
                             .writeByte(version)
                             .writeLongArray(MessageSyncOperation.getConfirmedIds())
                             .toByteArray();
   }

   public final boolean isComplete() {
      return isValidCode(code) && isValidName(name) && isValidSecret(secret);
   }

   /**
    * @return the cmwap
    */
   public final boolean isCmwap() {
      return cmwap;
   }

   private String code;
   private String name;
   private String nickname;
   private String secret;

   public final String getNickname() {
      return this.nickname == null ? "" : this.nickname;
   }

   public final String getCode() {
      return code;
   }

   public final String getSecret() {
      return secret;
   }

   private void setCode(String code) {
      this.code = code;
      truncateFields();
   }

   private void setSecret(String secret) {
      this.secret = secret;
      truncateFields();
   }

   private void setNicknameValue(String nickname) {
      this.nickname = nickname;
      truncateFields();
   }

   private void setName(String name) {
      this.name = name;
      truncateFields();
   }

   private String server;
   private long lastSync;

   public final String getServer() {
      return server;
   }

   private byte sortOrder;
   private byte displayStyle;
   private byte language;
   private byte timezoneOffset = 8;

   public final String getName() {
      return name;
   }

   public final byte getLanguage() {
      return language;
   }

   private String challenge;
   private String signature;
   private boolean timezoneFix;
   private byte version;

   public final String getChallenge() {
      return this.challenge;
   }

   public final byte getTimezoneOffset() {
      return this.timezoneOffset;
   }

   public final String getSignature() {
      return this.signature;
   }

   public final boolean isTimezoneFix() {
      return this.timezoneFix;
   }

   /**
    * Null or empty arguments leave a field unchanged.
    */
   public static void updateAccount(String code, String name, String secret) {
      applyFields(code, name, null, secret);
   }

   public static void updateIdentity(String code, String name) {
      applyFields(code, name, null, null);
   }

   public static void updateProfile(String nickname, String secret,
           byte language, boolean timezoneFix) {
      // Set before applyFields so the same save persists them.
      instance.language = language;
      instance.timezoneFix = timezoneFix;
      applyFields(null, null, nickname, secret);
   }

   /**
    * Each setter truncates to the field limit. The profile is saved once, after all fields are
    * applied.
    */
   private static void applyFields(String code, String name, String nickname,
           String secret) {
      if (code != null && !code.equals("")) {
         instance.setCode(code);
      }

      if (name != null && !name.equals("")) {
         instance.setName(name);
      }

      if (nickname != null && !nickname.equals("")) {
         instance.setNicknameValue(nickname);
      }

      if (secret != null && !secret.equals("")) {
         instance.setSecret(secret);
      }
      save();
   }

   public static void setServer(String server) {
      // An empty server is kept as it is and becomes the default only when the constructor runs on
      // the next load.
      if (server != null) {
         instance.server = server;
      }
      save();
   }

   public final void setChallenge(String challenge) {
      this.challenge = challenge;
   }

   public final void setSignature(String signature) {
      this.signature = signature;
   }

   public static void setLastSync(long time) {
      instance.lastSync = time;
      save();
   }

   /**
    * Skips truncation and accepts null. The 17-character limit applies only when the profile is
    * next loaded.
    */
   public static void setNickname(String n) {
      instance.nickname = n;
      save();
   }

    public static void setCmwap(boolean cmwap) {
        instance.cmwap = cmwap;
        save();
    }

   public static void setTimezoneOffset(byte offset) {
      instance.timezoneOffset = offset;
      save();
   }

   /**
    * language holds an index into Constants.languageCodes. An unknown code changes nothing and
    * saves nothing.
    */
   public static void setLanguageByCode(String code) {
      for (int i = 0; i < Constants.languageCodes.length; i++) {
         if (Constants.languageCodes[i].equals(code)) {
            instance.language = (byte) i;
            save();
            return;
         }
      }
   }
}
