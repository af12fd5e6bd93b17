/*
 * Describes a keyboard shortcut as either a key code or a character, plus modifier bits, and turns
 * it into a readable label. The two static maps give labels for special key codes and special
 * characters. The value constructors set exactly one of code and ch, leaving the other at 0 or
 * NO_CHAR, and toLabel checks ch != NO_CHAR to choose which one to print. equals and hashCode both
 * use code, ch and modifiers, so instances can serve as map keys.
 */
package com.lib;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

public final class KeyLabel {
    public static final char NO_CHAR = '\0';
    /**
     * Holds labels for key codes that are neither letters nor digits. toLabel requires any code
     * outside those ranges to be present here.
     */
    private static Map labelsByCode = new HashMap();

    static {
        labelsByCode.put(KeyEvent.KEYCODE_ESCAPE, BuildInfo.decodeString(""));
        labelsByCode.put(KeyEvent.KEYCODE_DEL, Expression.decodeText(""));
        labelsByCode.put(KeyEvent.KEYCODE_FORWARD_DEL, BuildInfo.decodeString(""));
        labelsByCode.put(KeyEvent.KEYCODE_ENTER, Expression.decodeText(""));
        labelsByCode.put(KeyEvent.KEYCODE_MOVE_HOME, BuildInfo.decodeString(""));
        labelsByCode.put(KeyEvent.KEYCODE_MOVE_END, Expression.decodeText(""));
        labelsByCode.put(KeyEvent.KEYCODE_DPAD_LEFT, BuildInfo.decodeString(""));
        labelsByCode.put(KeyEvent.KEYCODE_DPAD_RIGHT, Expression.decodeText(""));
    }

    private int code;
    private int modifiers;
    /**
     * Holds labels for characters that are not shown as their upper-case form.
     */
    private static Map labelsByChar;

    static {
        labelsByChar = new HashMap();

        labelsByChar.put('-', BuildInfo.decodeString(""));
    }

    private char ch;

    /**
     * Creates a new KeyLabel.
     */
    public KeyLabel() {

    }

    /**
     * Gets the char.
     *
     * @return Returns a char
     */
    public char getChar() {
        return ch;
    }

    public void setCode(int c) {
        this.code = c;
    }

    public void setChar(char c) {
        this.ch = c;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final KeyLabel keyLabel = (KeyLabel) obj;

        if (code != keyLabel.code) {
            return false;
        }
        if (ch != keyLabel.ch) {
            return false;
        }
        if (modifiers != keyLabel.modifiers) {
            return false;
        }
        return true;
    }

    /**
     * Gets the code.
     *
     * @return Returns a int
     */
    public int getCode() {
        return code;
    }

    /**
     * Gets the modifiers.
     *
     * @return Returns a int
     */
    public int getModifiers() {
        return modifiers;
    }

    /**
     * Sets the modifiers.
     *
     * @param modifiers The modifiers to set
     */
    public void setModifiers(int modifiers) {
        this.modifiers = modifiers;
    }

    /**
     * Creates a new KeyLabel object for a key code.
     */
    public KeyLabel(int code, int modifiers) {
        setCode(code);
        setChar(NO_CHAR);
        setModifiers(modifiers);
    }

    /**
     * Creates a new KeyLabel object for a character.
     */
    public KeyLabel(char ch, int modifiers) {
        setCode(0);
        setChar(ch);
        setModifiers(modifiers);
    }

    @Override
    public int hashCode() {
        int result;

        result = code;
        // Example: new KeyLabel('x', 1) has code 0, ch 120 and modifiers 1, so the hash is (0 * 31
        // + 120) * 31 + 1 = 3721.
        result = 31 * result + ch;
        result = 31 * result + modifiers;
        return result;
    }

    public String toLabel() {
        String label = "";

        // Modifier prefixes are appended in a fixed order, Ctrl then Alt then Shift, whatever
        // order the bits were set in.
        if ((modifiers & KeyEvent.META_CTRL_ON) != 0) {
            label = label + Expression.decodeText("");
        }
        if ((modifiers & KeyEvent.META_ALT_ON) != 0) {
            label = label + BuildInfo.decodeString("");
        }
        if ((modifiers & KeyEvent.META_SHIFT_ON) != 0) {
            label = label + Expression.decodeText("");
        }
        if (ch != NO_CHAR) {
            String s = (String) labelsByChar.get(ch);

            if (s == null) {
                // Characters without a mapped label are shown upper-cased, so 'q' prints as 'Q'.
                label = label + Character.toUpperCase(ch);
            } else {
                label = label + s;
            }
        } else {
            // Letter and digit key codes are contiguous, so the offset from KEYCODE_A or KEYCODE_0
            // gives the character. For example, KEYCODE_C is KEYCODE_A + 2 and prints as 'C'.
            if (code >= KeyEvent.KEYCODE_A && code <= KeyEvent.KEYCODE_Z) {
                label = label + (char) (code - KeyEvent.KEYCODE_A + 'A');
            } else if (code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9) {
                label = label + (char) (code - KeyEvent.KEYCODE_0 + '0');
            } else {
                String s = (String) labelsByCode.get(code);
                // A code that is outside the letter and digit ranges and missing from labelsByCode
                // fails this check.
                Assertions.check(s != null);

                label = label + s;
            }
        }
        return label;
    }
}
