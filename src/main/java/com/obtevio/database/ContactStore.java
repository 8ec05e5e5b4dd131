package com.obtevio.database;

import com.obtevio.util.Constants;
import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 联系人保存：负责读取，更新，删除联络人列表
 * 
 */
public final class ContactStore {
    private RecordStore store;
    /**
     * Keyed by RMS record ID as an Integer. Enumeration order is unspecified, so getContacts()
     * returns an unsorted array.
     */
    private Hashtable contacts = new Hashtable();
    private static ContactStore instance;

    public static ContactStore getInstance() {
        if (instance == null) {
            instance = new ContactStore();
        }
        return instance;
    }

    public final Contact[] getContacts() {
        Contact[] contactArray = new Contact[contacts.size()];
        Enumeration e = contacts.elements();
        int i = 0;
        while (e.hasMoreElements()) {
            contactArray[i++] = (Contact) e.nextElement();
        }
        return contactArray;
    }

    public final int getContactCount() {
        return contacts.size();
    }

    /**
     * Any failure here leaves an empty map with no error. "recentRecords" is opened only to create
     * it and is closed straight away.
     */
    private ContactStore() {
        try {
            store = RecordStore.openRecordStore("phoneBookRecords", true);
            RecordStore.openRecordStore("recentRecords", true).closeRecordStore();

            if (store.getNumRecords() == 0) {
                // Runs before the enumeration below so the default contact is loaded with the
                // rest. It passes id -1, which matches the new contact's id, so setId never calls
                // getInstance() while instance is still null.
                addDefaultContact();
            }

            RecordEnumeration e = store.enumerateRecords(null, null, false);
            // Invalid record IDs fill this array from the end. With 5 records and 2 invalid,
            // staleCount ends at 3 and slots 3 and 4 hold the IDs.
            int[] staleRecords = new int[store.getNumRecords()];
            int staleCount = staleRecords.length;

            while (e.hasNextElement()) {
                final int id = e.nextRecordId();
                final byte[] b = store.getRecord(id);
                
                Contact contact = new Contact();
                DataReader reader = new DataReader(b);
                contact.read(reader);
                contact.setRecordId(id);
                if (contact.getDisplayName() != null) {
                    contacts.put(new Integer(contact.getRecordId()), contact);
                } else {
                    // 记录无效联系人，稍后删除
                    if (staleCount > 0) {
                        staleRecords[--staleCount] = id;
                        continue;
                    }
                }
            }

            // The record count has not changed since the array was sized, so i runs over exactly
            // the stale slots. A failed delete leaves the record stored but out of the map.
            for (int i = store.getNumRecords() - 1; i >= staleCount; i--) {
                try {
                    store.deleteRecord(staleRecords[i]);
                } catch (Exception ignore) {
                }
            }
        } catch (Exception e) {
        }
    }

    private void addDefaultContact() {
        try {
            getOrCreate("Obtevio", "+1000", Constants.groupNames[3], -1);
        } catch (Exception ignore) {
        }
    }

    /**
     * Renames only a contact that has no display name, or whose display name is part of its
     * number, and only to a name that is not part of its number. The change is saved immediately.
     */
    private void applyName(Contact contact, String name) {
        if ((contact.getDisplayName() == null) || contact.getDisplayName().equals("")
                || (contact.getNumber().indexOf(contact.getDisplayName()) >= 0)) {
            if (name != null) {
                if (contact.getNumber().indexOf(name) < 0) {
                    contact.setName(name);
                    update(contact);
                }
            }
        }
    }

    /**
     * Lookup order: server id when positive, then the last ten characters of the number, then a
     * new record. "+8613800001234" and "13800001234" both end in "3800001234" and match. Returns
     * null when there is no positive id and no number, or when the insert fails.
     */
    public final Contact getOrCreate(String name, String number,
            String label, long id) {

        Contact[] contacts = getContacts();
        Contact c;

        if (id > 0) {
            for (int i = 0; i < contacts.length; i++) {
                if (contacts[i].getId() == id) {
                    applyName(contacts[i], name);
                    return contacts[i];
                }
            }
        }

        if (number != null) {
            String last10 = number.length() >= 10 ? number.substring(number.length() - 10)
                    : number;

            for (int i = 0; i < contacts.length; i++) {
                String m = contacts[i].getNumber();
                if (m != null) {
                    String otherLast10 = m.length() >= 10 ? m.substring(m.length() - 10) : m;
                    if (otherLast10.equals(last10)) {
                        if (id > 0) {
                            // A contact found by number takes the incoming id, and setId persists
                            // it.
                            contacts[i].setId(id);
                        }
                        applyName(contacts[i], name);
                        return contacts[i];
                    }
                }
            }
        }

        if ((id <= 0) && (number == null)) {
            return null;
        }

        if (label == null) {
            label = Constants.groupNames[3];
        }

        if ((c = insertContact(name, number, label)) != null) {
            // The id is set after the record exists so setId can save it. With id -1 nothing
            // further is written.
            c.setId(id);
        }

        return c;
    }

    /**
     * Returns null if addRecord fails. The map gets the contact only once its record exists.
     */
    private Contact insertContact(String name, String number, String label) {
        Contact contact = Contact.create(-1, name, number, label);

        DataWriter writer = new DataWriter();
        contact.write(writer);
        byte[] b = writer.toByteArray();

        try {
            int ret = store.addRecord(b, 0, b.length);
            contact.setRecordId(ret);
        } catch (Exception ignore) {
            return null;
        }

        contacts.put(new Integer(contact.getRecordId()), contact);

        return contact;
    }

    /**
     * The map entry is dropped only after the record is deleted. Returns null on failure.
     */
    public final Contact remove(Contact contact) {
        try {
            store.deleteRecord(contact.getRecordId());
        } catch (Exception ignore) {
            return null;
        }
        contacts.remove(new Integer(contact.getRecordId()));
        return contact;
    }

    /**
     * Rewrites the contact's existing record. A null argument or a failed write returns null; the
     * map keeps the same object either way.
     */
    public final Contact update(Contact contact) {
        if (contact == null) {
            return contact;
        }

        DataWriter w = new DataWriter();
        contact.write(w);
        byte b[] = w.toByteArray();

        try {
            store.setRecord(contact.getRecordId(), b, 0, b.length);
        } catch (Exception ignore) {
            return null;
        }
        return contact;
    }
}
