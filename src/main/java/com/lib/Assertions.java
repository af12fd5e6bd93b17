package com.lib;

public final class Assertions {
    public static void fail() {
        throw new AppException(ExpressionProcessor.decodeString(""));
    }

    private Assertions() {}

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

    public static String xorDecode(Object arg1) {
        String text = (String) arg1;
        int length = text.length();
        char[] arr = new char[length];
        int i = length - 1;
        while (i >= 0) {
            char c = text.charAt(i);
            int next = i - 1;
            arr[i] = (char) (c ^ 0x4A);
            if (next < 0) {
                break;
            }
            i = next - 1;
            arr[next] = (char) (text.charAt(next) ^ 0x40);
        }
        return new String(arr);
    }
}
