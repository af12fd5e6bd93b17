/*
 * Holds a pattern record: its type, a head expression, an optional comparator and an array of item
 * expressions. It can be built full, empty, or with one item and no comparator. It also has a
 * static string-decoding helper whose key comes from its caller.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.pattern.Pattern$Type;

public final class PatternEntry  {

    public Pattern$Type type;
    public Expression head;
    public ComparatorBase extra;
    public Expression[] items;

    public PatternEntry(Pattern$Type type, Expression expression, ComparatorBase patternTest, Expression[] exprArray) {
        this.type = type;
        this.head = expression;
        this.extra = patternTest;
        this.items = exprArray;
    }

    public PatternEntry() {
    }

    public PatternEntry(Pattern$Type type, Expression expression, Expression expression2) {
        this.type = type;
        this.head = expression;
        this.extra = null;
        this.items = new Expression[]{expression2};
    }

    // Decodes a string, keyed by the calling class and method name
    public static String decryptString(Object object) {
        // Index 1 of a fresh stack trace is the method that called decryptString, so the result
        // depends on the call site.
        StackTraceElement stackTraceElement = new LinkageError().getStackTrace()[1];
        // The key is the caller's class name followed by its method name.
        String key = new StringBuffer(stackTraceElement.getMethodName()).insert(0, stackTraceElement.getClassName()).toString();
        int lastKeyIndex = key.length() - 1;
        // The argument must be a String, or the cast throws ClassCastException.
        String encrypted = (String) object;
        int length = encrypted.length();
        char[] chars = new char[length];
        int index = length - 1;
        int keyIndex = lastKeyIndex;
        // Works from the end two characters at a time. The later character is XORed with 111 and
        // the earlier with 84, both with the same key character. The key moves back one per pair
        // and wraps to its end when used up.
        while (index >= 0) {
            int nextIndex = index - 1;
            chars[index] = (char) (encrypted.charAt(index) ^ key.charAt(keyIndex) ^ 111);
            if (nextIndex < 0) {
                break;
            }
            char ch = (char) (encrypted.charAt(nextIndex) ^ key.charAt(keyIndex) ^ 84);
            index = nextIndex - 1;
            keyIndex--;
            chars[nextIndex] = ch;
            if (keyIndex >= 0) {
                continue;
            }
            keyIndex = lastKeyIndex;
        }
        return new String(chars);
    }
}
