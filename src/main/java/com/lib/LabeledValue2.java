/*
 * Holds a name, count and weight set at construction and only read afterwards, plus a copy
 * constructor taking all three from another instance. decodeWithCaller is a separate static string
 * transform whose key comes from the method that calls it.
 */
package com.lib;

public final class LabeledValue2 {

    private String name;
    private int count;
    private float weight;

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public float getWeight() {
        return weight;
    }

    public LabeledValue2(String n, int c, float w) {
        this.name = n;
        this.count = c;
        this.weight = w;
    }

    public LabeledValue2(LabeledValue2 other) {
        this.name = other.name;
        this.count = other.count;
        this.weight = other.weight;
    }

    public static String decodeWithCaller(Object encoded) {
        // Element 1 of a new throwable's stack trace is the caller, so the key is that caller's
        // class name followed by its method name and the output depends on the call site.
        StackTraceElement caller = new LinkageError().getStackTrace()[1];
        String key = new StringBuffer(caller.getClassName()).append(caller.getMethodName()).toString();
        int ok = key.length() - 1;
        char[] chars = ((String) encoded).toCharArray();
        // Pairs go from the end as in toXorString, but the earlier char is XORed with the current
        // key char and 39, the later with the key char and 102; the key index steps back once per
        // pair and wraps to the end.
        for (int i = chars.length - 1; i >= 0; i--) {
            if (i - 1 >= 0)
                chars[i - 1] = (char) (chars[i - 1] ^ (int) key.charAt(ok) ^ 39);
            chars[i] = (char) (chars[i] ^ (int) key.charAt(ok) ^ 102);
            i--;

            if (--ok < 0) {
                ok = key.length() - 1;
            }
        }

        return new String(chars);
    }
}
