package com.obtevio.database;

import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;
import com.obtevio.util.TimeUtil;

/**
 * 消息模型：保存发送和接收的消息记录
 * 
 */
public final class Message implements Keyed {
   /**
    * -1 means no id yet; equals never treats two different messages with id -1 as equal.
    */
   private long id = -1;

   private long time = 0;
   private long date = -1;

   private String text;
   /**
    * Once saved, the text lives in the "MessageContent" store under this record and text is null.
    * A non-null text means it is held only in memory.
    */
   private int contentRecord = -1;

   private Contact contact;
   private int type = -1;

   private Integer storeIndex;

   public static Message read(DataReader r) {
      Message m = new Message();
      m.readFields(r);
      return m;
   }

   public static Message create(String text, int type) {
      if (text == null) {
         return null;
      }
      Message m = new Message();
      m.text = text;
      m.type = type;
      return m;
   }

   private Message() {
   }

   /**
    * Order must match write(): id, time, date, contentRecord, contact number, contact id, type.
    * Resolving the contact may insert a new contact record.
    */
   private void readFields(DataReader r) {
      id = r.readLong();
      time = r.readLong();
      date = r.readLong();
      contentRecord = r.readInt();
      contact = ContactStore.getInstance()
                            .getOrCreate(null, r.readNullableString(), null, r.readLong());
      type = r.readInt();
   }

   public final void write(DataWriter w) {
      w.writeLong(id);
      w.writeLong(getTime());
      w.writeLong(date);
      w.writeInt(contentRecord);
      if (contact != null) {
         w.writeNullableString(contact.getNumber());
         w.writeLong(contact.getId());
      } else {
         w.writeNullableString(null);
         w.writeLong(0);
      }
      w.writeInt(type);
   }

   public final long getId() {
      return id;
   }

   public final void setId(long id) {
      this.id = id;
   }

   public final long getTime() {
      // A negative time is clamped to 0 when read.
      if (time <= 0) {
         time = 0;
      }
      return time;
   }

   /**
    * Negative values are ignored.
    */
   public final synchronized void setTime(long time) {
      if (time != this.time) {
         if (time >= 0) {
            this.time = time;
         }
      }
   }

   public final void setDate(long date) {
      this.date = date;
   }

   /**
    * Loads the text from the content store when it is not in memory. Returns null if the record
    * can't be read.
    */
   public final String getText() {
      if (text == null) {
         try {
            byte b[] = MessageStore.getInstance().getContentStore().getRecord(contentRecord);
            DataReader r = new DataReader(b);
            return r.readString();
         } catch (Exception ignore) {
         }
         return null;
      }
      return text;
   }

   /**
    * Text held in memory is only replaced in memory. Text already stored overwrites its content
    * record, and a failed write is ignored. With neither, the text is stored as a new record.
    */
   public final synchronized void setText(String text) {
      if (this.text == null) {
         if (contentRecord >= 0) {
            DataWriter w = new DataWriter();
            w.writeString(text);
            byte b[] = w.toByteArray();
            try {
               MessageStore.getInstance().getContentStore().setRecord(contentRecord, b, 0, b.length);
            } catch (Exception ignore) {
            }
         } else {
            this.text = text;
            saveText();
         }
      } else {
         this.text = text;
      }
   }

   /**
    * Moves the text into the content store. If addRecord fails, text stays in memory and
    * contentRecord keeps its old value.
    */
   protected final synchronized void saveText() {
      if (text != null) {
         DataWriter w = new DataWriter();
         w.writeString(text);
         byte b[] = w.toByteArray();
         try {
            contentRecord = MessageStore.getInstance()
                                        .getContentStore()
                                        .addRecord(b, 0, b.length);
            text = null;
         } catch (Exception ignore) {
         }
      }
   }

   public final Contact getContact() {
      return contact;
   }

   public final void setContact(Contact contact) {
      this.contact = contact;
   }

   public final int getType() {
      return type;
   }

   public final synchronized void setType(int type) {
      if (type != this.type) {
         this.type = type;
      }
   }
   
   /**
    * @return the storeIndex
    */
   protected final Integer getStoreIndex() {
      return storeIndex;
   }

   /**
    * @param storeIndex the storeIndex to set
    */
   protected final void setStoreIndex(Integer storeIndex) {
      this.storeIndex = storeIndex;
   }

   /**
    * Only NEW_DELIVERY changes, and the change is saved at once.
    */
   public final void markRead() {
      if (getType() == Message.NEW_DELIVERY) {
         setType(Message.READ_DELIVERY);
         MessageStore.getInstance().save(this);
      }
   }

   public final String getContactName() {
      String name = null;
      if (contact != null) {
         name = contact.getDisplayName();
      }
      if (name == null) {
         name = "Unknow Contactor";
      }
      return name;
   }

   public final String getDisplayText() {
      String message;
      String contactName = getContactName();

      switch (getType()) {
         case Message.READ_DELIVERY:
            message = contactName;
            break;
         case Message.NEW_DELIVERY:
            message = "*" + contactName;
            break;
         case Message.PENDING_OUTGOING:
            message = "To " + contactName;
            break;
         case Message.SENT:
            message = "To " + contactName;
            break;

         default:
            message = "Unknow Message";
      }
      return message;
   }

   public final String getDateText() {
      return TimeUtil.formatDate(date) + "\n" + TimeUtil.formatTime(date);
   }

   public final Object key() {
      return new Long(date);
   }
   
   /**
    * @return the contentRecord
    */
   protected final int getContentRecord() {
      return contentRecord;
   }

   /**
    * Equal means the same id and both SENT or both not SENT, so a sent and a received message with
    * the same id stay distinct. hashCode uses id alone, which agrees with this.
    */
   public final boolean equals(Object o) {
      return o == this || o instanceof Message
            && id != -1
            && id == ((Message) o).id
            && ((type == SENT && ((Message) o).type == SENT)
                  || (type != SENT && ((Message) o).type != SENT));
   }

   public final int hashCode() {
      return (int) id;
   }

   /**
    * Values 0 to 3 also index MessageStore's folders, so renumbering changes grouping. DELETED has
    * no folder; SENDING is grouped with pending.
    */
   public final static int READ_DELIVERY = 0;
   public final static int NEW_DELIVERY = 1;
   public final static int PENDING_OUTGOING = 2;
   public final static int SENT = 3;
   public final static int DELETED = 4;
   public final static int SENDING = 5;
}
