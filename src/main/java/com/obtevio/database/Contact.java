package com.obtevio.database;

import com.obtevio.util.DataReader;
import com.obtevio.util.DataWriter;

/**
 * 联系人模型： 负责表述和管理联络人列表
 *
 */
public final class Contact implements Keyed {
    private String name;
    private String number;
    private String label;
    private int recordId;
    private long id;

    private Object sortKey;

    public static Contact create(long id, String name, String number, String label) {
        Contact contact = new Contact();

        contact.id = id;
        contact.name = name;
        contact.number = number;
        contact.label = label;

        return contact;
    }

    protected Contact() {
    }

    /**
     * Field order must match write(): id, then name, number and label as nullable strings. The
     * record ID is not part of the data; the loader sets it from the RMS record.
     */
    public final void read(DataReader r) {
        id = r.readLong();
        name = r.readNullableString();
        number = r.readNullableString();
        label = r.readNullableString();
    }

    public final void write(DataWriter w) {
        w.writeLong(id);
        w.writeNullableString(name);
        w.writeNullableString(number);
        w.writeNullableString(label);
    }

    public final String getLabel() {
        return label;
    }

    public final String getNumber() {
        return number;
    }

    /**
     * Returns null when both name and number are null or empty. ContactStore treats such a record
     * as invalid, and key() needs a non-null result here.
     */
    public final String getDisplayName() {
        if ((name != null) && !name.equals("")) {
            return name;
        } else if ((number != null) && !number.equals("")) {
            return number;
        } else {
            return null;
        }
    }

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name == null ? "" : name;
    }

    /**
     * A null or unchanged name is ignored. A change clears the cached sort key.
     */
    public final void setName(String name) {
        if ((name != null) && !name.equals(this.name)) {
            this.name = name;
            sortKey = null;
        }
    }

    /**
     * Number must not be null. A different number resets id to -1, since the old id belonged to
     * the old number.
     */
    public final void setNumber(String number) {
        if (!number.equals(this.number)) {
            id = -1;
            sortKey = null;
        }
        this.number = number;
    }

    public final int getRecordId() {
        return recordId;
    }

    public final void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    /**
     * A changed id is written to the store at once through ContactStore.update.
     */
    protected final void setId(long id) {
        if (id != this.id) {
            this.id = id;
            ContactStore.getInstance().update(this);
        }
    }

    /**
     * Caches the lowercase display name; setName and setNumber clear it when they change a field.
     */
    public final Object key() {
        if (sortKey == null) {
            sortKey = getDisplayName().toLowerCase();
        }
        return sortKey;
    }
}
