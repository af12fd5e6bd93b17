/*
 * Unchecked exception that carries a CalculatorError, set by the constructor and read through
 * getError or the public field, alongside a static decoder that XORs characters with two
 * alternating keys.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorError;

public final class CalculatorException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    /**
     * Public and non-final, so code holding the exception can replace the error after
     * construction, and getError then returns the new value.
     */
    public CalculatorError error;

    public CalculatorError getError() {
        return error;
    }

    public CalculatorException(CalculatorError error) {
        this.error = error;
    }

    // Undoes the string obfuscation: walks from the end, XOR-ing characters with two alternating keys.
    public static String decodeString(Object obj){
        char c;
        String str = (String) obj;
        int length = str.length() - 1;
        char[] cArr = new char[length + 1];
        // Working down from the last index, each pass writes two characters, the right one XOR 17
        // and the left one XOR 78; when only index 0 is left it takes key 17 and the loop breaks.
        while (length >= 0) {
            char charAt = str.charAt(length);
            c = (char) (charAt ^ 17);
            int i2 = length - 1;
            cArr[length] = c;
            if (i2 < 0) {
                break;
            } else {
                c = (char) (str.charAt(i2) ^ 78);
                int i3 = i2;
                cArr[i2] = c;
                length = i3 - 1;
            }
        }
        return new String(cArr);
    }
}
