/*
 * Holds a mutable pair of strings with value equality and its own stream format, plus a static
 * helper that rebuilds a string using its caller's identity. writeFields and readFields move the
 * two values in a fixed order, first then second, through writeUTF and readUTF, so the two methods
 * must stay in step. equals and hashCode treat null fields consistently, so two pairs of nulls are
 * equal and hash to 0.
 */
package com.lib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class StringPair {

    private String firstValue;
    private String secondValue;

    public StringPair() {

        super();

    }

    public StringPair(final String first, final String second) {

        super();

        firstValue = first;
        secondValue = second;

    }

    /**
     * writeUTF rejects null, so both values must be set before writing.
     */
    public void writeFields(final ObjectOutputStream writer) throws IOException {

        writer.writeUTF(firstValue);
        writer.writeUTF(secondValue);

    }

    @Override
    public boolean equals(final Object other) {

        if (this == other) {

            return true;

        }

        if (other == null || getClass() != other.getClass()) {

            return false;

        }

        StringPair pair = (StringPair) other;

        if (firstValue != null ? !firstValue.equals(pair.firstValue) : pair.firstValue != null) {

            return false;

        } else if (secondValue != null ? !secondValue.equals(pair.secondValue) : pair.secondValue != null) {

            return false;

        } else {

            return true;

        }

    }

    @Override
    public int hashCode() {

        // Combines as 31 times the first hash plus the second, with null counted as 0.
        int result = firstValue != null ? firstValue.hashCode() : 0;

        result = 31 * result + (secondValue != null ? secondValue.hashCode() : 0);

        return result;

    }

    /**
     * Reads in the same order as writeFields writes.
     */
    public void readFields(final ObjectInputStream reader, final Version context) throws IOException {

        firstValue = reader.readUTF();
        secondValue = reader.readUTF();

    }

    public String getFirstValue() {

        return firstValue;

    }

    public void setFirstValue(final String value) {

        firstValue = value;

    }

    public String getSecondValue() {

        return secondValue;

    }

    public void setSecondValue(final String value) {

        secondValue = value;

    }

    // Decodes a string keyed on the calling class and method name
    public static String decodeString(final Object obfuscated) {

        // Frame 1 of a freshly created throwable is the caller, so the key is the caller's class
        // name followed by its method name; calling from another method or class changes the
        // output.
        StackTraceElement frame = new LinkageError().getStackTrace()[1];

        StringBuffer buffer = new StringBuffer(frame.getClassName());

        buffer.append(frame.getMethodName());

        String cipher = buffer.toString();

        int lastKeyIndex = cipher.length() - 1;
        String encoded = (String) obfuscated;
        int length = encoded.length();

        char[] chars = new char[length];

        int n = length - 1;
        int keyIndex = lastKeyIndex;

        // The input is read from its end in pairs: the later character is XORed with the key
        // character and 10, the earlier with the same key character and 83, and then the key index
        // steps back and wraps to the key's end. With 5 characters, indexes 4 and 3, then 2 and 1,
        // each use one key character, and index 0 is handled alone, with the break stopping the
        // loop.
        while (n >= 0) {

            int previous = n - 1;

            chars[n] = (char) (encoded.charAt(n) ^ cipher.charAt(keyIndex) ^ 10);

            if (previous < 0) {

                break;

            }

            char c = (char) (encoded.charAt(previous) ^ cipher.charAt(keyIndex) ^ 83);

            n = previous - 1;
            keyIndex--;

            chars[previous] = c;

            if (keyIndex < 0) {

                keyIndex = lastKeyIndex;

            }

        }

        return new String(chars);

    }

}
