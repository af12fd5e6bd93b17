/*
 * Mutable holder pairing a KeyLabel with a CommandBaseKey, plus a static string transform.
 */
package com.lib;

public final class SeriesPair {

    private KeyLabel first;
    private CommandBaseKey second;

    public SeriesPair(KeyLabel first, CommandBaseKey second) {
        this.first = first;
        this.second = second;
    }

    public KeyLabel getFirst() {
        return first;
    }

    public CommandBaseKey getSecond() {
        return second;
    }

    public void setFirst(KeyLabel first) {
        this.first = first;
    }

    public void setSecond(CommandBaseKey second) {
        this.second = second;
    }

    /**
     * The input is walked from the last character to the first, XORing each character alternately
     * with 0x11 and 0x43. The last character always gets 0x11. For a length of 3, indices 2 and 0
     * get 0x11 and index 1 gets 0x43.
     */
    public static String unscramble(Object input) {
        String string = (String) input;
        int len = string.length();
        char[] result = new char[len];
        int index = len;
        while (index > 0) {
            result[--index] = (char)(string.charAt(index) ^ 0x11);
            if (index == 0) {
                break;
            }
            result[--index] = (char)(string.charAt(index) ^ 0x43);
        }
        return new String(result);
    }
}
