/*
 * Turns an encoded String back into text by XORing each character with a key that alternates,
 * starting from the last character.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;

public final class StringDecoder {

    public static String decode(Object obj) {
        String s;
        int i;
        char[] ac;
        s = (String) obj;
        ac = new char[i = s.length()];
        // Walks from the end, alternating the XOR key between 1 and 0x21
        for (; i > 0;) {
            // For length 4, positions 3 and 1 use 1, and positions 2 and 0 use 0x21. An empty
            // string returns an empty string, and a non-String argument throws ClassCastException.
            ac[i - 1] = (char) (s.charAt(i - 1) ^ 1);
            i--;
            if (i == 0)
                break;
            ac[i - 1] = (char) (s.charAt(i - 1) ^ 0x21);
            i--;
        }

        return new String(ac);
    }

    public void setBase(NBase nbase) {
    }
}
