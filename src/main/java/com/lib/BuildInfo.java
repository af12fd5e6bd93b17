/*
 * Holds fixed build metadata for the app as constants, plus a static helper that turns an encoded
 * string back into text by XOR-ing each character with one of two keys.
 */
package com.lib;

public final class BuildInfo {
    public static final int VERSION_CODE = 97;
    public static final String EDITION = "free";
    public static final String VERSION_NAME = "6.4.1";
    public static final String APPLICATION_ID = "cz.hipercalc";
    public static final String BUILD_TYPE = "release";

    // Undoes the string obfuscation: walks from the end, XOR-ing characters with two alternating keys.
    public static String decodeString(Object obj){
        char c;
        // The argument must be a String; any other type fails this cast with ClassCastException.
        String str = (String) obj;
        int length = str.length() - 1;
        char[] cArr = new char[length + 1];
        // Pairs are taken from the end, so the last character always uses key 57 and its left
        // neighbour key 74; in an odd-length string the first character is left alone and takes
        // key 57.
        while (length >= 0) {
            char charAt = str.charAt(length);
            c =   (char) (charAt ^ 57);
            int i2 = length - 1;
            cArr[length] = c;
            if (i2 < 0) {
                break;
            } else {
                c = (char) (str.charAt(i2) ^ 74);
                int i3 = i2;
                cArr[i2] = c;
                length = i3 - 1;
            }
        }
        return new String(cArr);
    }
}
