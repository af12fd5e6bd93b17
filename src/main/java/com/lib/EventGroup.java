/*
 * Holds a named list of CalculatorItem entries and offers a static per-character XOR helper.
 */
package com.lib;

import java.util.ArrayList;
import java.util.List;

public final class EventGroup {
    private String name;
    private List<CalculatorItem> listeners;

    public EventGroup(String str) {
        this.name = StringResources.format(str, new Object[0]);
        this.listeners = new ArrayList();
    }

    public List<CalculatorItem> getListeners() {
        // Returns the live list, so additions made through it change this group.
        return this.listeners;
    }

    public void addListener(CalculatorItem calculatorItem) {
        this.listeners.add(calculatorItem);
    }

    public String getName() {
        return this.name;
    }

    // Walks the string from the end, XOR-ing characters alternately with 0x50 and 0x0c.
    public static String decodeText(Object o) {
        // A non-String argument throws ClassCastException, and an empty string skips the loop.
        String s = (String) o;
        int length = s.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            char current = s.charAt(i);
            int previous = i - 1;
            chars[i] = (char) (current ^ 0x50);
            // With an odd length, index 0 takes the 0x50 step and the loop stops; for length 3,
            // indexes 2, 1 and 0 are set in that order.
            if (previous < 0) {
                break;
            }
            i = previous - 1;
            chars[previous] = (char) (s.charAt(previous) ^ 0xc);
        }
        return new String(chars);
    }
}
