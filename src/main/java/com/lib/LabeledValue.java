/*
 * Pairs a mutable label with an Expression value, and provides a static routine that rebuilds text
 * from an input string by XORing it against the caller's class and method names.
 */
package com.lib;

public final class LabeledValue {
    public String label;
    public Expression value;

    public LabeledValue(final String label, final Expression value) {
        this.label = label;
        this.value = value;
    }

    // Decodes a string using the calling class and method name as the key.
    public static String decodeString(final Object o) {
        final char[] charArray = ((String) o)
                .toCharArray();
        // Element 1 of a fresh throwable's stack trace is the direct caller, so the output depends
        // on which class and method invoke this; the same input gives different text from a
        // different caller. A non-String argument throws ClassCastException.
        final StackTraceElement stackTraceElement = new LinkageError()
                .getStackTrace()[1];
        final StringBuffer sb = new StringBuffer();
        sb.append(stackTraceElement.getClassName());
        sb.append(stackTraceElement.getMethodName());
        final String string = sb.toString();
        int n = string.length() - 1;
        // Walks from the end two chars at a time: the later char is XORed with the key char at n
        // and 'R', the earlier with the same key char and a tab, then n steps back and wraps to
        // the key's end once it passes zero.
        for (int i = charArray.length - 1; i >= 0; --i) {
            charArray[i] ^= string.charAt(n);
            charArray[i] ^= 'R';
            if (i > 0) {
                --i;
                charArray[i] ^= string.charAt(n--);
                charArray[i] ^= '\t';
            }
            if (n < 0) {
                n = string.length() - 1;
            }
        }
        return new String(charArray);
    }
}
