package com.obtevio.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Data input reader.
 * 
 */
public final class DataReader {

    /**
     * Every read swallows IOException and returns a fixed fallback: 0 for byte, unsigned byte and
     * short, -1 for int and long, false for boolean, and null for strings. A fallback cannot be
     * told apart from a real value of the same kind.
     */
    private InputStream input;

    private DataInputStream dataInput;

    /**
     * Constructor.
     * 
     * @param data the data buffer.
     */
    public DataReader(final byte[] data) {
        input = new ByteArrayInputStream(data);
        dataInput = new DataInputStream(input);
    }

    /**
     * Constructor.
     * 
     * @param is the input.
     */
    public DataReader(final InputStream is) {
        input = is;
        dataInput = new DataInputStream(input);
    }

    /**
     * Read a byte.
     * 
     * @return the byte.
     */
    public byte readByte() {
        try {
            return dataInput.readByte();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Read a nullable String. 
     * 
     * @return the string read.
     */
    public String readNullableString() {
        try {
            // The layout is a presence boolean, then UTF text only when true. This mirrors
            // DataWriter.writeNullableString.
            boolean present = dataInput.readBoolean();
            if (present) {
                return dataInput.readUTF();
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Read a string.
     * 
     * @return the string read.
     */
    public String readString() {
        try {
            // readUTF expects a two-byte length prefix followed by modified UTF-8, as written by
            // DataWriter.writeString.
            return dataInput.readUTF();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Read an int.
     * 
     * @return the int read.
     */
    public int readInt() {
        try {
            return dataInput.readInt();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Read an long.
     * 
     * @return the long read.
     */
    public long readLong() {
        try {
            return dataInput.readLong();
        } catch (IOException e) {
            // DataWriter writes -1 as 0, so a -1 returned here comes from a failed read.
            return -1;
        }
    }

    /**
     * Read an boolean.
     * 
     * @return the boolean read.
     */
    public boolean readBoolean() {
        try {
            return dataInput.readBoolean();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Read an long array.
     * 
     * @return the long array read.
     */
    public long[] readLongArray() {
        long[] datas = new long[0];
        try {
            // The layout is a presence boolean, an int count, then count longs. An absent array
            // gives an empty array, never null. A failure partway returns the array with its
            // unread slots left at 0.
            boolean present = dataInput.readBoolean();
            if (present) {
                int count = dataInput.readInt();
                datas = new long[count];
                for (int i = 0; i < datas.length; i++) {
                    datas[i] = dataInput.readLong();
                }
            }
        } catch (IOException e) { }
        return datas;
    }

    /**
     * Read unsigned byte.
     * 
     * @return unsigned byte read.
     */
    public int readUnsignedByte() {
        try {
            // read() returns -1 at end of stream rather than throwing, so end of stream gives -1
            // while an I/O error gives 0.
            return dataInput.read();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Read short int.
     * 
     * @return short int read.
     */
    public short readShort() {
        try {
            return dataInput.readShort();
        } catch (IOException e) {
            return 0;
        }
    }
}
