/*
 * Chooses the calculator engine implementation for a CalculatorMode and carries a string-decoding
 * helper.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;

public final class ModeFactory {

    /**
     * RPN, FX and BASIC each get a new engine on every call. Any other mode returns null, and a
     * null mode throws NullPointerException at the switch, so callers must handle both outcomes.
     */
    public static CalculatorEngine forMode(CalculatorMode mode) {
        switch (mode) {
            case RPN:
                return new CalculatorPresenter();
            case FX:
                return new FxCalculatorEngine();
            case BASIC:
                return new CalculatorController2();
            default:
                return null;
        }
    }

    // Decodes a string keyed by the calling method and class names
    public static String decryptString(Object o) {
        StackTraceElement frame = new LinkageError().getStackTrace()[1];
        // Unlike DecimalPair's helper, the key puts the calling method name first and the class
        // name second, and the alternating XOR constants are 1 and 77.
        String key = new StringBuffer(frame.getClassName()).insert(0, frame.getMethodName()).toString();
        int keyLen = key.length();
        String text = (String) o;
        int len = text.length();
        char[] chars = new char[len];
        int keyIdx = keyLen - 1;
        int idx = len - 1;
        while (idx >= 0) {
            int nextIdx = idx - 1;
            chars[idx] = (char) ((text.charAt(idx) ^ key.charAt(keyIdx)) ^ 1);
            if (nextIdx < 0) {
                break;
            }
            chars[nextIdx] = (char) ((text.charAt(nextIdx) ^ key.charAt(keyIdx)) ^ 77);
            idx = nextIdx - 1;
            keyIdx--;
            if (keyIdx < 0) {
                keyIdx = keyLen - 1;
            }
        }

        return new String(chars);
    }
}
