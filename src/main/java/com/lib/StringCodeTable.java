/*
 * Holds string constants whose names repeat their own digit text, plus translateString, which maps
 * an encoded string to one of equal length. Each output char is the input char XORed with a char
 * of a key built from the calling class and method names and with one of two fixed masks. Because
 * the key comes from the stack frame, the same input gives different output from different calling
 * methods. Each call builds its own key and buffer, and no state is shared between calls.
 */
package com.lib;

public final class StringCodeTable {
    public static final String code26 = "26";
    public static final String code82 = "82";
    public static final String code10 = "10";
    public static final String code77 = "77";
    public static final String code78 = "78";
    public static final String code72 = "72";
    public static final String code57 = "57";
    public static final String code56 = "56";
    public static final String code79 = "79";
    public static final String code71 = "71";
    public static final String code17 = "17";
    public static final String code3 = "3";
    public static final String code23 = "23";
    public static final String code4 = "4";
    public static final String code44 = "44";
    public static final String code68 = "68";
    public static final String code49 = "49";
    public static final String code25 = "25";
    public static final String code6 = "6";
    public static final String code55 = "55";
    public static final String code63 = "63";
    public static final String code67 = "67";
    public static final String code64 = "64";
    public static final String code54 = "54";
    public static final String code13 = "13";
    public static final String code29 = "29";
    public static final String code8 = "8";
    public static final String code80 = "80";
    public static final String code0 = "0";
    public static final String code32 = "32";
    public static final String code59 = "59";
    public static final String code53 = "53";
    public static final String code7 = "7";
    public static final String code11 = "11";
    public static final String code14 = "14";
    public static final String code70 = "70";
    public static final String code51 = "51";
    public static final String code81 = "81";
    public static final String code75 = "75";
    public static final String code40 = "40";
    public static final String code15 = "15";
    public static final String code83 = "83";
    public static final String code58 = "58";
    public static final String code60 = "60";
    public static final String code16 = "16";
    public static final String code31 = "31";
    public static final String code35 = "35";
    public static final String code2 = "2";
    public static final String code41 = "41";
    public static final String code47 = "47";
    public static final String code28 = "28";
    public static final String code36 = "36";
    public static final String code37 = "37";
    public static final String code76 = "76";
    public static final String code52 = "52";
    public static final String code39 = "39";
    public static final String code61 = "61";
    public static final String code73 = "73";
    public static final String code42 = "42";
    public static final String code66 = "66";
    public static final String code48 = "48";
    public static final String code24 = "24";
    public static final String code12 = "12";
    public static final String code1 = "1";
    public static final String code33 = "33";
    public static final String code38 = "38";
    public static final String code69 = "69";
    public static final String code46 = "46";
    public static final String code50 = "50";
    public static final String code5 = "5";
    public static final String code9 = "9";
    public static final String code34 = "34";
    public static final String code27 = "27";
    public static final String code74 = "74";
    public static final String code65 = "65";
    public static final String code30 = "30";
    public static final String code62 = "62";

    /**
     * The argument is cast to String, so a non-String argument throws ClassCastException and null
     * throws NullPointerException at length(). An empty input skips the loop and returns an empty
     * string.
     */
    public static String translateString(Object encoded) {
        // The key is the calling class name followed by the calling method name
        StackTraceElement caller;
        // Frame 0 is translateString itself, where the LinkageError is created, so frame 1 is its
        // caller. Because the class name is inserted before the method name, class a.B with method
        // c gives the key a.Bc.
        String key = new StringBuffer((caller = new LinkageError().getStackTrace()[1]).getMethodName())
                .insert(0, caller.getClassName()).toString();
        int lastKeyIndex = key.length() - 1;
        String input = (String) encoded;
        int length = input.length();
        char[] result = new char[length];
        // Both indices start at the end, so the last input char pairs with the last key char.
        int position = length - 1;
        int keyIndex = lastKeyIndex;
        // Walks the input backwards, two chars per key char
        while (position >= 0) {
            int previous = position - 1;
            // Chars are taken in pairs that share one key char, with mask 0x30 on the later char
            // and 0x73 on the earlier one. For example, with length 5 and key length 3, positions
            // 4 and 3 use key[2], positions 2 and 1 use key[1], and position 0 uses key[0].
            result[position] = (char) (input.charAt(position) ^ key.charAt(keyIndex) ^ 0x30);
            // With an odd length, the first char has no partner, so the loop ends here without
            // moving the key index.
            if (previous < 0) {
                break;
            }
            char decoded = (char) (input.charAt(previous) ^ key.charAt(keyIndex) ^ 0x73);
            position = previous - 1;
            keyIndex--;
            result[previous] = decoded;
            // Once all key chars are used, the index wraps to the last one, so inputs longer than
            // twice the key length reuse the key cyclically.
            if (keyIndex < 0) {
                keyIndex = lastKeyIndex;
            }
        }
        return new String(result);
    }
}
