package com.obtevio.database;

import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;
import com.obtevio.util.TimeUtil;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 消息保存: 读取，更新，删除消息记录
 * 
 */
public final class MessageStore {
   private static MessageStore instance;
   private RecordStore messageStore;
   private RecordStore contentStore;
   /**
    * save() inserts new messages at index 0. contains() and removeElement() rely on
    * Message.equals.
    */
   private Vector messages = new Vector();
   /**
    * Indexed by message type 0 to 3. Rebuilt from messages only when dirty is set.
    */
   private Vector[] folders;
   private boolean dirty;

   public final synchronized int getFreeSpace() {
      try {
         return messageStore.getSizeAvailable();
      } catch (Exception ignore) {
      }
      return -1;
   }

   /**
    * Returns false when the message has no text. A message not in the list gets its text stored
    * first, then its own record, and joins the list only if both succeed. A known message is
    * rewritten at its record. Without a record index nothing is written, yet it still returns
    * true.
    */
   public final synchronized boolean save(Message message) {
      if (message.getText() == null) {
         return false;
      }
      if (!messages.contains(message)) {
         message.saveText();
         if (message.getContentRecord() < 0) {
            return false;
         }
         DataWriter w = new DataWriter();
         message.write(w);
         byte b[] = w.toByteArray();
         synchronized (messageStore) {
            try {
               TimeUtil.log("save new message");
               message.setStoreIndex(new Integer(messageStore.addRecord(b, 0, b.length)));
            } catch (Exception ignore) {
               return false;
            }
         }
         messages.insertElementAt(message, 0);
      } else {
         if (null != message.getStoreIndex()) {
            Integer index = message.getStoreIndex();
            TimeUtil.log("duplicated message: id=" + message.getId());
            DataWriter w = new DataWriter();
            message.write(w);
            byte b[] = w.toByteArray();
            synchronized (messageStore) {
               try {
                  TimeUtil.log("save old message at: " + index);
                  messageStore.setRecord(index.intValue(), b, 0, b.length);
               } catch (Exception ignore) {
                  return false;
               }
            }
         }
      }
      dirty = true;
      return true;
   }

   /**
    * The message leaves the list before its records are deleted. A failed deletion returns false
    * and does not put it back.
    */
   public final synchronized boolean delete(Message message) {
      if (messages.removeElement(message)) {
         TimeUtil.log(message.getContactName() + " left: " + messages.size());

         if (message.getStoreIndex() != null) {
            synchronized (messageStore) {
               try {
                  messageStore.deleteRecord(message.getStoreIndex().intValue());
                  MessageStore.getInstance()
                              .getContentStore()
                              .deleteRecord(message.getContentRecord());
                  message.setType(Message.DELETED);
               } catch (Exception ignore) {
                  return false;
               }
            }
         }
      }
      dirty = true;
      return true;
   }

   /**
    * Unread messages come first in folder order, then read ones: new [n1, n2] and read [r1] give
    * [n1, n2, r1].
    */
   public final Vector getMainMessages() {
      rebuildFolders();
      Vector m = new Vector();
      Enumeration e = folders[Message.READ_DELIVERY].elements();
      while (e.hasMoreElements()) {
         m.addElement(e.nextElement());
      }
      Vector n = folders[Message.NEW_DELIVERY];
      e = n.elements();

      int index = 0;
      while (e.hasMoreElements()) {
         m.insertElementAt(e.nextElement(), index);
         index++;
      }

      return m;
   }

   public final Vector getSent() {
      rebuildFolders();
      // Returns the live folder, which is cleared and refilled in place on the next rebuild after
      // a change.
      return folders[Message.SENT];
   }

   /*
    * Pending messages include outgoing messages waiting to be sent and messages being sent.
    */
   public final Vector getPending() {
      rebuildFolders();
      return folders[Message.PENDING_OUTGOING];
   }

   public final int[] getFolderCounts() {
      rebuildFolders();
      // Counts follow the type indexes: read, new, pending, sent.
      int[] counts = new int[folders.length];
      for (int i = 0; i < counts.length; i++) {
         counts[i] = folders[i].size();
      }
      return counts;
   }

   private synchronized void rebuildFolders() {
      if (dirty) {
         dirty = false;
         Enumeration e = messages.elements();

         for (int i = 0; i < folders.length; i++) {
            if (folders[i] == null) {
               folders[i] = new Vector();
            } else {
               folders[i].removeAllElements();
            }
         }

         while (e.hasMoreElements()) {
            Message m = (Message) e.nextElement();
            switch (m.getType()) {
               case Message.READ_DELIVERY:
                  folders[Message.READ_DELIVERY].addElement(m);
                  break;
               case Message.NEW_DELIVERY:
                  folders[Message.NEW_DELIVERY].addElement(m);
                  break;
               case Message.PENDING_OUTGOING:
               // SENDING is filed with pending. DELETED and unknown types appear in no folder.
               case Message.SENDING:
                  folders[Message.PENDING_OUTGOING].addElement(m);
                  break;
               case Message.SENT:
                  folders[Message.SENT].addElement(m);
                  break;
            }
         }
      }
   }

   public static MessageStore getInstance() {
      if (instance == null) {
         instance = new MessageStore();
      }
      return instance;
   }

   /**
    * Records that fail to parse are skipped but stay stored. If opening fails, the list is empty.
    * dirty starts true so the first access builds the folders.
    */
   private MessageStore() {
      try {
         messageStore = RecordStore.openRecordStore("Messages", true);
         messages = new Vector(messageStore.getNumRecords());
         RecordEnumeration e = messageStore.enumerateRecords(null, null, false);

         while (e.hasNextElement()) {
            int i = e.nextRecordId();
            try {
               byte b[] = messageStore.getRecord(i);
               Message m = Message.read(new DataReader(b));
               m.setStoreIndex(new Integer(i));
               messages.addElement(m);
            } catch (Exception ignore) {
            }
         }
      } catch (Exception ignore) {
      }

      folders = new Vector[4];
      dirty = true;

      TimeUtil.quickSort(messages, 0, messages.size(), -1, 1);
   }

   /**
    * Opened on first use. Stays null if opening fails, and callers catch the resulting exception.
    */
   protected final RecordStore getContentStore() {
      if (contentStore == null) {
         try {
            contentStore = RecordStore.openRecordStore("MessageContent", true);
         } catch (Exception ignore) {
         }
      }
      return contentStore;
   }
}
