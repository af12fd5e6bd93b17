/*
 * Holds the labeled values a pattern match binds; findByName scans them in order, and
 * decryptString is a separate static character decoder.
 */
package com.lib;

import java.util.ArrayList;

public final class DataRow extends ArrayList {
    private static final long serialVersionUID = 7758292675761072745L;

    /**
     * Returns the first entry whose label equals the name, or null when none does.
     */
    public LabeledValue findByName(String str) {
        for (LabeledValue labeledValue : (Iterable<LabeledValue>) this) {
            if (labeledValue.label.equals(str)) {
                return labeledValue;
            }
        }
        return null;
    }

    public DataRow(DataRow namedItemList) {
        super(namedItemList);
    }

    public DataRow() {
    }

    public DataRow copy() {
        return new DataRow(this);
    }

    // Decodes a string by XOR-ing alternate characters with two fixed values.
    public static String decryptString(Object obj) {
        String str = (String) obj;
        int length = str.length();
        char[] cArr = new char[length];
        int i = length - 1;
        // Counting back from the end, XOR keys alternate 33, 11; a length-3 string gets 33, 11, 33
        // at indices 2, 1, 0.
        while (i >= 0) {
            cArr[i] = (char) (str.charAt(i) ^ 33);
            i--;
            // Stops odd-length strings before index -1.
            if (i < 0) {
                break;
            }
            cArr[i] = (char) (str.charAt(i) ^ 11);
            i--;
        }
        return new String(cArr);
    }
}
