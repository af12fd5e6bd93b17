/*
 * Static guard methods that throw AppException. The conditional ones throw when the condition is
 * false, and the message-only ones throw every time. Each conditional alias delegates to require
 * or requireWithMessage, and each unconditional message alias delegates to failWithMessage, so
 * those three methods decide the exception that most callers get. fail() and unsupported() build
 * the exception themselves. decodeString is a separate character transform with no link to the
 * guards.
 */
package com.lib;

public class Assertions {
    public static void fail() {
        throw new AppException(ExpressionProcessor.decodeString(""));
    }

    /**
     * Protected, so the class can be subclassed, but only code in this package or a subclass can
     * create an instance; every member is static.
     */
    protected Assertions() {}

    public static void require(boolean condition) {
        if (!condition) {
            throw new AppException();
        }
    }

    public static void requireWithMessage(boolean condition, String message) {
        if (!condition) {
            throw new AppException(message);
        }
    }

    public static void failWithMessage(String message) {
        throw new AppException(message);
    }

    public static void check(boolean condition) {
        require(condition);
    }

    public static void check(boolean condition, String message) {
        requireWithMessage(condition, message);
    }

    /** Fails with the message: a check that was reached at all has failed. */
    public static void check(String message) {
        failWithMessage(message);
    }

    public static void isTrue(boolean condition) {
        require(condition);
    }

    public static void that(boolean condition) {
        require(condition);
    }

    public static void assertTrue(boolean condition) {
        require(condition);
    }

    public static void assertTrueWithMessage(boolean condition, String message) {
        requireWithMessage(condition, message);
    }

    public static void fail(String message) {
        failWithMessage(message);
    }

    /** A check under the name fail: fails unless the condition holds. */
    public static void fail(boolean condition) {
        require(condition);
    }

    public static void unexpected(String message) {
        failWithMessage(message);
    }

    public static void report(String message) {
        failWithMessage(message);
    }

    /** For an operation that this object does not support. */
    public static void unsupported() {
        throw new AppException();
    }

    /**
     * Walks back from the last index two characters at a time, XORing the character at i with 0x4A
     * and the one at i-1 with 0x40. For a length-3 input, indices 2 and 0 use 0x4A and index 1
     * uses 0x40.
     */
    public static String decodeString(Object arg1) {
        String text = (String) arg1;
        int length = text.length();
        char[] arr = new char[length];
        int i = length - 1;
        while (i >= 0) {
            char c = text.charAt(i);
            int next = i - 1;
            arr[i] = (char) (c ^ 0x4A);
            // With an odd length the walk ends on index 0 after its 0x4A step, and there is no
            // earlier index left to pair.
            if (next < 0) {
                break;
            }
            i = next - 1;
            arr[next] = (char) (text.charAt(next) ^ 0x40);
        }
        return new String(arr);
    }
}
