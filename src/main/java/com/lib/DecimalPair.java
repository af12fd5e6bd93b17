/*
 * Holds a BigDecimal numerator and denominator, printed as numerator, separator text, then
 * denominator, and carries a string-decoding helper.
 */
package com.lib;

import java.math.BigDecimal;

public final class DecimalPair {
    public BigDecimal denominator;
    public BigDecimal numerator;

    @Override
    public String toString() {
        return new StringBuilder().insert(0, this.numerator.toString()).append(ExpressionProcessor.decodeString("")).append(this.denominator.toString()).toString();
    }

    // Decodes a string keyed by the calling class and method names
    public static String decryptString(Object o) {
        // Frame 1 is whatever method called decryptString, so the key is that caller's class name
        // followed by its method name. Calling this from a different method gives a different
        // result.
        StackTraceElement frame = new LinkageError().getStackTrace()[1];
        String key = new StringBuffer(frame.getClassName()).append(frame.getMethodName()).toString();
        int keyLen = key.length();
        String text = (String) o;
        int len = text.length();
        char[] chars = new char[len];
        int keyIdx = keyLen - 1;
        int idx = len - 1;
        while (idx >= 0) {
            int nextIdx = idx - 1;
            // Characters are decoded from the end in pairs that share one key character, with an
            // extra XOR of 104 or 87 applied alternately. The key index steps back once per pair
            // and wraps to the key's end.
            chars[idx] = (char) ((text.charAt(idx) ^ key.charAt(keyIdx)) ^ 104);
            if (nextIdx < 0) {
                break;
            }
            chars[nextIdx] = (char) ((text.charAt(nextIdx) ^ key.charAt(keyIdx)) ^ 87);
            idx = nextIdx - 1;
            keyIdx--;
            if (keyIdx < 0) {
                keyIdx = keyLen - 1;
            }
        }

        return new String(chars);
    }

    /**
     * Leaves both fields null, and toString needs both of them set.
     */
    public DecimalPair() {
    }

    public DecimalPair(BigDecimal num, BigDecimal den) {
        this.numerator = num;
        this.denominator = den;
    }
}
