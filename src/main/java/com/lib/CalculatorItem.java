/*
 * Holds one calculator entry: a key, a display title looked up from that key when the object is
 * built, a description, a primary and a secondary BigDecimal value, hidden and enabled flags, a
 * display mode and an active flag. Every field except active is set only by the two constructors
 * and is read through getters; setActive is the only mutator. A static helper undoes a
 * position-dependent XOR over a string.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;

import java.math.BigDecimal;

public final class CalculatorItem {
    private String key;
    private String title;
    private String description;
    private BigDecimal value;
    private BigDecimal secondaryValue;
    private boolean hidden;
    private boolean enabled;
    private NumberDisplayMode displayMode;
    private boolean active;

    public String getKey() {
        return this.key;
    }

    public CalculatorItem(String key, String description, BigDecimal value,
                          BigDecimal secondaryValue, boolean hidden, boolean enabled,
                          NumberDisplayMode displayMode) {
        this.key = key;
        // The title is resolved once, here. Because format returns the key itself when neither
        // bundle has text for it, an unlisted key becomes its own title.
        this.title = StringResources.format(key, new Object[0]);
        this.description = description;
        this.value = value;
        this.secondaryValue = secondaryValue;
        this.hidden = hidden;
        this.enabled = enabled;
        this.displayMode = displayMode;
        // Both constructors start inactive; only setActive changes this afterwards.
        this.active = false;
    }

    /**
     * Short form defaults: a secondary value of zero, visible, disabled, and DECIMAL display mode.
     */
    public CalculatorItem(String key, String description, BigDecimal value) {
        this.key = key;
        this.title = StringResources.format(key, new Object[0]);
        this.description = description;
        this.value = value;
        this.secondaryValue = BigDecimal.ZERO;
        this.hidden = false;
        this.enabled = false;
        this.displayMode = NumberDisplayMode.DECIMAL;
        this.active = false;
    }

    public boolean isActive() {
        return this.active;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public NumberDisplayMode getDisplayMode() {
        return this.displayMode;
    }

    public String getDescription() {
        return this.description;
    }

    public BigDecimal getValue() {
        return this.value;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public BigDecimal getSecondaryValue() {
        return this.secondaryValue;
    }

    // Walks the string from the end, alternating two XOR keys
    public static String xorDecode(Object encoded) {
        // The cast fails with ClassCastException for a non-String argument. An empty string skips
        // the loop and gives an empty result.
        String text = (String)encoded;
        int length = text.length();
        char[] chars = new char[length];

        int index = length - 1;
        while(index >= 0) {
            char current = text.charAt(index);
            int next = index - 1;
            // Positions are counted from the end. The last character is XORed with 35, the one
            // before it with 120, and so on alternately. For length 3, index 2 uses 35, index 1
            // uses 120 and index 0 uses 35.
            chars[index] = (char)(current ^ 35);
            // With an odd length the first character is handled by the 35 step, and the loop ends
            // here. With an even length it is handled by the 120 step, and the while test ends the
            // loop.
            if(next < 0) {
                break;
            }

            index = next - 1;
            chars[next] = (char)(text.charAt(next) ^ 120);
        }

        return new String(chars);
    }
}
