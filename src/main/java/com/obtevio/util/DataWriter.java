package com.obtevio.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Data output writer.
 * 
 */
public final class DataWriter {

    /**
     * All writes go to an in-memory buffer. IOException is ignored, and every writer returns this
     * so calls can be chained.
     */
    private ByteArrayOutputStream buffer;

    private DataOutputStream out;

    /**
     * Constructor.
     * 
     */
    public DataWriter() {
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
    }

    /**
     * Write a byte.
     * 
     * @param b the byte value.
     * @return this instance.
     */
    public DataWriter writeByte(final int b) {
        try {
            out.writeByte(b);
        } catch (IOException e) { }
        return this;
    }

    /**
     * Write a String. This method can also write null 
     * string. Null string is encoded as an extra boolean field.
     * 
     * @param str the data to write.
     * @return this instance.
     */
    public DataWriter writeNullableString(final String str) {
        try {
            if (str != null) {
                out.writeBoolean(true);
                out.writeUTF(str);
            } else {
                out.writeBoolean(false);
            }
        } catch (IOException e) { }
        return this;
    }

    /**
     * Write a String. A null string is written
     * as an empty string.
     * 
     * @param str the data to write.
     * @return this instance.
     */
    public DataWriter writeString(final String str) {
        try {
            // Null and "" produce the same bytes, so use writeNullableString where the difference
            // matters. A string whose encoding exceeds 65535 bytes makes writeUTF throw before it
            // writes anything.
            out.writeUTF(str == null? "" : str);
        } catch (IOException e) { }
        return this;
    }

    /**
     * Write an int.
     * 
     * @param i the data to write.
     * @return this instance.
     */
    public DataWriter writeInt(final int i) {
        try {
            out.writeInt(i);
        } catch (IOException e) { }
        return this;
    }

    /**
     * Write a long. The value -1 is written as 0.
     * 
     * @param l the data to write.
     * @return this instance.
     */
    public DataWriter writeLong(final long l) {
        try {
            // writeLong(-1) and writeLong(0) both produce eight zero bytes.
            if (l == -1) {
                out.writeLong(0);
            } else {
                out.writeLong(l);
            }
        } catch (IOException e) { }
        return this;
    }

    /**
     * Write a boolean.
     * 
     * @param bool the data to write.
     * @return this instance.
     */
    public DataWriter writeBoolean(final boolean bool) {
        try {
            out.writeBoolean(bool);
        } catch (IOException e) { }
        return this;
    }

    /**
     * Write a long array. This method can also write null 
     * array. Null array is encoded as an extra boolean field.
     * 
     * @param data the data to write.
     * @return this instance.
     */
    public DataWriter writeLongArray(final long[] data) {
        try {
            if (data != null) {
                // The layout is a presence boolean, an int length, then each long, matching
                // DataReader.readLongArray.
                out.writeBoolean(true);
                out.writeInt(data.length);
                for (int i = 0; i < data.length; i++) {
                    out.writeLong(data[i]);
                }
            } else {
                out.writeBoolean(false);
            }
        } catch (IOException e) { }
        return this;
    }

    /**
     * Get the written data.
     * 
     * @return the byte array of all data.
     */
    public byte[] toByteArray() {
        // Returns a new array holding every byte written so far. The writer can keep appending
        // afterwards.
        return buffer.toByteArray();
    }
}
