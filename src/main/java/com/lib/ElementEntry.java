/*
 * Holds one constant entry, set at construction and read through getters: the raw name key with
 * its formatted display name, a BigDecimal value, a unit or formula string, a description and an
 * optional reference. Static helpers recognise keys with the constant prefix and turn an encoded
 * string into text keyed on the caller's method and class names.
 */
package com.lib;

import java.math.BigDecimal;

public final class ElementEntry {
    private String reference;
    private String name;
    private String description;
    private String unit;
    private String nameKey;
    private BigDecimal value;

    /**
     * Without a reference argument the reference stays null.
     */
    public ElementEntry(String name, String unit, BigDecimal value, String description) {
        this.nameKey = name;
        this.name = StringResources.format(name);
        this.unit = unit;
        this.value = value;
        this.description = description;
        this.reference = null;
    }

    /**
     * The formula argument is stored as the unit, so getUnit returns it.
     */
    public ElementEntry(String name, String formula, BigDecimal value, String description, String reference) {
        this.nameKey = name;
        this.name = StringResources.format(name);
        this.unit = formula;
        this.value = value;
        this.description = description;
        this.reference = reference;
    }

    public String getName() {
        return this.name;
    }

    public String getReference() {
        return this.reference;
    }

    public String getNameKey() {
        return nameKey;
    }

    public BigDecimal getValue() {
        return this.value;
    }

    public String getDescription() {
        return this.description;
    }

    public String getUnit() {
        return this.unit;
    }
    /**
     * A key matches when it begins with PREFIX; a null key throws NullPointerException.
     */
    public static boolean isConstantKey(String key) {
        return key.startsWith(PREFIX);
    }

    /**
     * Stack frame 1 is the caller, and the key is its method name followed by its class name. The
     * output therefore depends on where the call sits, and moving it to another method or class
     * changes the result. The argument must be a String or a ClassCastException follows.
     */
    public static String encodeString(Object encoded) {
        StackTraceElement[] stack = new LinkageError().getStackTrace();
        StackTraceElement element = stack[1];
        StringBuffer buffer = new StringBuffer(element.getClassName());
        buffer.insert(0, element.getMethodName());
        int how = buffer.length() - 1;
        String what = (String) encoded;
        int iterator = what.length();
        char[] dirty = new char[iterator];
        // Characters are decoded from the end in pairs, each pair against one character of the caller's name
        while ((--iterator >= 0)) {
            dirty[iterator] = (char) (what.charAt(iterator) ^ buffer.charAt(how) ^ 0x68);
            if ((--iterator < 0)) {
                break;
            }
            dirty[iterator] = (char) (what.charAt(iterator) ^ buffer.charAt(how--) ^ 0x6f);
            if ((how < 0)) {
                how = buffer.length() - 1;
            }
        }
        return new String(dirty);
    }

    public static final String PREFIX = "constant.";
}
