/*
 * Maps keyboard input to calculator commands through a table filled once in the static block, in
 * which each KeyLabel (a character or key code plus a modifier mask) holds an ordered list of
 * candidate CommandBaseKey entries. The same register calls also file each pair under its
 * KeyGroup, for listing by group. lookup tries the typed character first and then the raw key
 * code. firstMatch returns the earliest candidate whose base fits the caller's base and, where the
 * entry asks for it, that the current keyboard view supports. Registration order therefore sets
 * priority when one key holds several commands.
 */
package com.lib;

import android.view.KeyEvent;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CommandTable {
    /**
     * KeyLabel to List of CommandBaseKey, in registration order; LinkedHashMap keeps keys in
     * insertion order for anyone iterating getCommandMap().
     */
    private static final Map commandsByKey;
    /**
     * KeyGroup to List of SeriesPair; entries registered with a null group collect under the null
     * key, which HashMap allows.
     */
    private static final Map commandsByGroup;
    static {
        // Both maps must exist before the first register call below, which writes into them.
        commandsByKey = new LinkedHashMap();
        commandsByGroup = new HashMap();
        // cursor movement
        register(21, 0, CalculatorCommand.CURSOR_LEFT, null, null, false); // DPAD_LEFT
        register(22, 0, CalculatorCommand.CURSOR_RIGHT, null, null, false); // DPAD_RIGHT
        register(19, 0, CalculatorCommand.CURSOR_UP, null, null, false); // DPAD_UP
        register(20, 0, CalculatorCommand.CURSOR_DOWN, null, null, false); // DPAD_DOWN
        register(22, 0, CalculatorCommand.CURSOR_RIGHT, null, null, false); // DPAD_RIGHT
        register(122, 0, CalculatorCommand.CURSOR_HOME, null, null, false); // MOVE_HOME
        register(123, 0, CalculatorCommand.CURSOR_END, null, null, false); // MOVE_END

        // Text/editing
        register(67, 0, CalculatorCommand.DELETE_BACKWARD, null, null, false); // DEL
        register(112, 0, CalculatorCommand.DELETE_FORWARD, null, null, false); // FORWARD_DEL

        // digits (main row)
        register('0', 0, CalculatorCommand.DIGIT_0, null, null, true);
        // Char literals pick the char overload of register, so these entries are keyed by
        // character and are reached only by lookup's unicodeChar pass.
        register('1', 0, CalculatorCommand.DIGIT_1, null, null, true);
        register('2', 0, CalculatorCommand.DIGIT_2, null, null, true);
        register('3', 0, CalculatorCommand.DIGIT_3, null, null, true);
        register('4', 0, CalculatorCommand.DIGIT_4, null, null, true);
        register('5', 0, CalculatorCommand.DIGIT_5, null, null, true);
        register('6', 0, CalculatorCommand.DIGIT_6, null, null, true);
        register('7', 0, CalculatorCommand.DIGIT_7, null, null, true);
        register('8', 0, CalculatorCommand.DIGIT_8, null, null, true);
        register('9', 0, CalculatorCommand.DIGIT_9, null, null, true);

        // decimal separator
        register(',', 0, CalculatorCommand.DECIMAL_POINT, null, null, true);
        // Comma and period both give DECIMAL_POINT, so either keyboard layout's separator works.
        register('.', 0, CalculatorCommand.DECIMAL_POINT, null, null, true);

        // hex letters
        register('a', 0, CalculatorCommand.HEX_A, null, NBase.HEX, true);
        // Limited to HEX base: with a DEC base passed to lookup these entries are skipped, and 'e'
        // then falls through to KEY_E registered later.
        register('b', 0, CalculatorCommand.HEX_B, null, NBase.HEX, true);
        register('c', 0, CalculatorCommand.HEX_C, null, NBase.HEX, true);
        register('d', 0, CalculatorCommand.HEX_D, null, NBase.HEX, true);
        register('e', 0, CalculatorCommand.HEX_E, null, NBase.HEX, true);
        register('f', 0, CalculatorCommand.HEX_F, null, NBase.HEX, true);

        // numpad digits
        register(144, 0, CalculatorCommand.DIGIT_0, null, null, true); // NUMPAD_0
        // Numpad key codes are matched in lookup's keyCode pass, so they work even when the event
        // carries no usable character.
        register(145, 0, CalculatorCommand.DIGIT_1, null, null, true); // NUMPAD_1
        register(146, 0, CalculatorCommand.DIGIT_2, null, null, true); // NUMPAD_2
        register(147, 0, CalculatorCommand.DIGIT_3, null, null, true); // NUMPAD_3
        register(148, 0, CalculatorCommand.DIGIT_4, null, null, true); // NUMPAD_4
        register(149, 0, CalculatorCommand.DIGIT_5, null, null, true); // NUMPAD_5
        register(150, 0, CalculatorCommand.DIGIT_6, null, null, true); // NUMPAD_6
        register(151, 0, CalculatorCommand.DIGIT_7, null, null, true); // NUMPAD_7
        register(152, 0, CalculatorCommand.DIGIT_8, null, null, true); // NUMPAD_8
        register(153, 0, CalculatorCommand.DIGIT_9, null, null, true); // NUMPAD_9

        // numpad separator
        register(159, 0, CalculatorCommand.DECIMAL_POINT, null, null, true); // NUMPAD_COMMA
        register(158, 0, CalculatorCommand.DECIMAL_POINT, null, null, true); // NUMPAD_DOT

        // clear / enter
        register(31, 0, CalculatorCommand.CLEAR, KeyGroup.EXECUTION, NBase.DEC, true); // C
        // The 'C' key code gives CLEAR only when the base is DEC or the caller passes no base. For
        // any other base that key code offers no other plain-key entry, so lookup returns NONE.
        register(111, 0, CalculatorCommand.CLEAR, null, null, true); // ESCAPE
        // ENTER with no modifiers gets EQUALS first. ENTER_ALTERNATE, appended for the same label
        // further down, is returned only when EQUALS fails matchesContext.
        register(66, 0, CalculatorCommand.EQUALS, KeyGroup.EXECUTION, null, true); // ENTER
        // Modifier 2 is ALT, so Alt+Enter is a separate label from plain Enter and never competes
        // with EQUALS.
        register(66, 2, CalculatorCommand.ALT_ENTER, KeyGroup.EXECUTION, null, true);
        register(34, 2, CalculatorCommand.ALT_F, KeyGroup.EXECUTION, NBase.DEC, false);
        register(31, 2, CalculatorCommand.ALT_C, KeyGroup.EXECUTION, null, true);
        register(160, 0, CalculatorCommand.EQUALS, null, null, true); // NUMPAD_ENTER
        register(161, 0, CalculatorCommand.EQUALS, null, null, true); // NUMPAD_EQUALS
        // The '=' character is caught in the char pass. NUMPAD_ENTER and NUMPAD_EQUALS above reach
        // the same command through the keyCode pass.
        register('=', 0, CalculatorCommand.EQUALS, null, null, true);

        // basic ops (main row)
        register('+', 0, CalculatorCommand.PLUS, KeyGroup.OPERATORS, null, true);
        register('-', 0, CalculatorCommand.MINUS, KeyGroup.OPERATORS, null, true);
        register('*', 0, CalculatorCommand.MULTIPLY, KeyGroup.OPERATORS, null, true);
        register('/', 0, CalculatorCommand.DIVIDE, KeyGroup.OPERATORS, null, true);
        // A lowercase letter entry also matches uppercase input, because lookup lowercases the
        // character before searching.
        register('o', 0, CalculatorCommand.KEY_O, KeyGroup.OPERATORS, null, true);

        // numpad operations
        register(157, 0, CalculatorCommand.PLUS, null, null, true); // NUMPAD_ADD
        // Same commands as the main-row operator characters, but keyed by numpad key code for the
        // keyCode pass.
        register(156, 0, CalculatorCommand.MINUS, null, null, true); // NUMPAD_SUBTRACT
        register(155, 0, CalculatorCommand.MULTIPLY, null, null, true); // NUMPAD_MULTIPLY
        register(154, 0, CalculatorCommand.DIVIDE, null, null, true); // NUMPAD_DIVIDE

        // Like 'o', filed under OPERATORS, so getCommandsFor(OPERATORS) lists it.
        register('n', 0, CalculatorCommand.KEY_N, KeyGroup.OPERATORS, null, true);
        register('(', 0, CalculatorCommand.OPEN_PAREN, null, null, true);
        register(')', 0, CalculatorCommand.CLOSE_PAREN, null, null, true);
        register(162, 0, CalculatorCommand.OPEN_PAREN, null, null, true); // NUMPAD_LEFT_PAREN
        register(163, 0, CalculatorCommand.CLOSE_PAREN, null, null, true); // NUMPAD_RIGHT_PAREN

        // Key code 34 without modifiers and with 4096 (CTRL) are distinct labels, so KEY_F and
        // CTRL_F never compete.
        register(34, 0, CalculatorCommand.KEY_F, KeyGroup.OPERATORS, null, true);
        register(34, 4096, CalculatorCommand.CTRL_F, KeyGroup.OPERATORS, null, true);
        register(44, 2, CalculatorCommand.ALT_P, KeyGroup.OPERATORS, null, true);
        register(32, 0, CalculatorCommand.KEY_D, KeyGroup.OPERATORS, NBase.DEC, true);
        register(32, 4096, CalculatorCommand.CTRL_D, KeyGroup.OPERATORS, NBase.DEC, true);
        register(37, 4096, CalculatorCommand.CTRL_I, KeyGroup.OPERATORS, null, true);
        register('%', 0, CalculatorCommand.PERCENT, KeyGroup.OPERATORS, null, true);
        register('!', 0, CalculatorCommand.FACTORIAL, KeyGroup.OPERATORS, null, true);
        register(46, 4096, CalculatorCommand.CTRL_R, KeyGroup.OPERATORS, null, true);

        // Appended after HEX_E under the same 'e' label. With base DEC, HEX_E fails the base test
        // and KEY_E is returned if supported; with a null base, HEX_E is tried first.
        register('e', 0, CalculatorCommand.KEY_E, KeyGroup.FUNCTIONS, null, true);
        register(9, 4096, CalculatorCommand.CTRL_2, KeyGroup.FUNCTIONS, null, true);
        register(10, 4096, CalculatorCommand.CTRL_3, KeyGroup.FUNCTIONS, null, true);
        register(53, 4096, CalculatorCommand.CTRL_Y, KeyGroup.FUNCTIONS, null, true);
        // ALT digit shortcuts share key codes 9 and 10 with the CTRL variants above and differ
        // only in the modifier mask.
        register(9, 2, CalculatorCommand.ALT_2, KeyGroup.FUNCTIONS, null, true);
        register(10, 2, CalculatorCommand.ALT_3, KeyGroup.FUNCTIONS, null, true);
        register(53, 2, CalculatorCommand.ALT_Y, KeyGroup.FUNCTIONS, null, true);
        // Second entry for Alt plus key 53: ALT_Y_ALTERNATE is returned only when ALT_Y fails
        // matchesContext.
        register(53, 2, CalculatorCommand.ALT_Y_ALTERNATE, KeyGroup.FUNCTIONS, null, true);
        register(40, 0, CalculatorCommand.KEY_L, KeyGroup.FUNCTIONS, null, true);
        register(40, 4096, CalculatorCommand.CTRL_L, KeyGroup.FUNCTIONS, null, true);
        register(40, 2, CalculatorCommand.ALT_L, KeyGroup.FUNCTIONS, null, true);
        // Same fallback pair as Alt+Y: ALT_L wins whenever it passes matchesContext.
        register(40, 2, CalculatorCommand.ALT_L_ALTERNATE, KeyGroup.FUNCTIONS, null, true);
        // 4098 is CTRL+ALT together; lookup keeps both bits in either pass, so this label matches
        // only when both keys are held.
        register(33, 4098, CalculatorCommand.CTRL_ALT_E, KeyGroup.FUNCTIONS, null, true);
        register(33, 2, CalculatorCommand.ALT_E, KeyGroup.FUNCTIONS, null, true);
        register(33, 4096, CalculatorCommand.CTRL_E, KeyGroup.FUNCTIONS, null, true);

        // numpad variants of the CTRL/ALT digit shortcuts
        register(146, 4096, CalculatorCommand.CTRL_2, null, null, true); // NUMPAD_2
        // Numpad digit key codes with CTRL or ALT give the same commands as the main-row 2 and 3
        // shortcuts.
        register(147, 4096, CalculatorCommand.CTRL_3, null, null, true); // NUMPAD_3
        register(146, 2, CalculatorCommand.ALT_2, null, null, true); // NUMPAD_2
        register(147, 2, CalculatorCommand.ALT_3, null, null, true); // NUMPAD_3

        register(35, 2, CalculatorCommand.ALT_G, KeyGroup.NUMBER_FORMAT, NBase.DEC, false);
        register(35, 4096, CalculatorCommand.CTRL_G, KeyGroup.NUMBER_FORMAT, NBase.DEC, false);
        register(36, 2, CalculatorCommand.ALT_H, KeyGroup.NUMBER_FORMAT, null, true);
        register(47, 4096, CalculatorCommand.CTRL_S, KeyGroup.NUMBER_FORMAT, null, true);
        register(31, 4096, CalculatorCommand.CTRL_C, KeyGroup.NUMBER_FORMAT, null, true);
        register(48, 4096, CalculatorCommand.CTRL_T, KeyGroup.NUMBER_FORMAT, null, true);
        // 4097 contains SHIFT, which lookup keeps only in its keyCode pass, so CTRL+SHIFT entries
        // are found by key code, never by character.
        register(47, 4097, CalculatorCommand.CTRL_SHIFT_S, KeyGroup.NUMBER_FORMAT, null, true);
        register(31, 4097, CalculatorCommand.CTRL_SHIFT_C, KeyGroup.NUMBER_FORMAT, null, true);
        register(48, 4097, CalculatorCommand.CTRL_SHIFT_T, KeyGroup.NUMBER_FORMAT, null, true);

        register(47, 0, CalculatorCommand.KEY_S, KeyGroup.CALCULUS, null, true);
        register(46, 0, CalculatorCommand.KEY_R, KeyGroup.CALCULUS, null, true);
        register(41, 4096, CalculatorCommand.CTRL_M, KeyGroup.CALCULUS, null, true);
        register(41, 0, CalculatorCommand.KEY_M, KeyGroup.CALCULUS, null, true);
        register(41, 2, CalculatorCommand.ALT_M, KeyGroup.CALCULUS, null, true);
        register(41, 4098, CalculatorCommand.CTRL_ALT_M, KeyGroup.CALCULUS, null, true);
        register(52, 0, CalculatorCommand.KEY_X, KeyGroup.CALCULUS, null, true);
        // Plain key 53 gives KEY_Y, separate from the Alt+53 pair above because the modifier masks
        // differ.
        register(53, 0, CalculatorCommand.KEY_Y, KeyGroup.CALCULUS, null, true);

        register(37, 0, CalculatorCommand.KEY_I, KeyGroup.STATISTICS, null, true);
        register(37, 2, CalculatorCommand.ALT_I, KeyGroup.STATISTICS, null, true);

        register(30, 4098, CalculatorCommand.CTRL_ALT_B, KeyGroup.TEXT_FORMAT, null, true);
        register(43, 4098, CalculatorCommand.CTRL_ALT_O, KeyGroup.TEXT_FORMAT, null, true);
        register(32, 4098, CalculatorCommand.CTRL_ALT_D, KeyGroup.TEXT_FORMAT, null, true);
        register(36, 4098, CalculatorCommand.CTRL_ALT_H, KeyGroup.TEXT_FORMAT, null, true);

        register(29, 4096, CalculatorCommand.CTRL_A, KeyGroup.MATRIX_VECTOR, null, true);
        register(43, 4096, CalculatorCommand.CTRL_O, KeyGroup.MATRIX_VECTOR, null, true);
        register(52, 4096, CalculatorCommand.CTRL_X, KeyGroup.MATRIX_VECTOR, null, true);
        register(29, 2, CalculatorCommand.ALT_A, KeyGroup.MATRIX_VECTOR, null, true);
        register(43, 2, CalculatorCommand.ALT_O, KeyGroup.MATRIX_VECTOR, null, true);
        register(52, 2, CalculatorCommand.ALT_X, KeyGroup.MATRIX_VECTOR, null, true);
        register(42, 4096, CalculatorCommand.CTRL_N, KeyGroup.MATRIX_VECTOR, null, true);
        // Plain key 40 already holds KEY_L, so KEY_L_ALTERNATE is reached only when KEY_L fails
        // matchesContext. It is still listed under MATRIX_VECTOR.
        register(40, 0, CalculatorCommand.KEY_L_ALTERNATE, KeyGroup.MATRIX_VECTOR, null, true);
        register(36, 0, CalculatorCommand.KEY_H, KeyGroup.MATRIX_VECTOR, null, true);
        register(49, 0, CalculatorCommand.KEY_U, KeyGroup.MATRIX_VECTOR, null, true);
        // Appended after CTRL_L on the same Ctrl+40 label, so it serves as that entry's fallback.
        register(40, 4096, CalculatorCommand.CTRL_L_ALTERNATE, KeyGroup.MATRIX_VECTOR, null, true);
        register(36, 4096, CalculatorCommand.CTRL_H, KeyGroup.MATRIX_VECTOR, null, true);
        register(49, 4096, CalculatorCommand.CTRL_U, KeyGroup.MATRIX_VECTOR, null, true);

        // Reached only when EQUALS, registered first for plain ENTER, fails matchesContext.
        register(66, 0, CalculatorCommand.ENTER_ALTERNATE, KeyGroup.COMPLEX, null, true);
        register(51, 4096, CalculatorCommand.CTRL_W, KeyGroup.COMPLEX, null, true);
        // Key 112 with CTRL is its own label, apart from plain FORWARD_DEL, which gives
        // DELETE_FORWARD.
        register(112, 4096, CalculatorCommand.CTRL_FORWARD_DELETE, KeyGroup.COMPLEX, null, true);
    }

    /**
     * Entries are appended, never replaced: registering the same label twice keeps both, and
     * firstMatch then returns the earlier one whenever it qualifies.
     */
    private static void register(KeyLabel labelLower, CommandBaseKey commandBaseKey, KeyGroup category) {
        // The list for a label is created on first use and stays in the map, so later
        // registrations for that label extend the same list.
        List list = (List) commandsByKey.get(labelLower);
        if (list == null) {
            list = new ArrayList();
            commandsByKey.put(labelLower, list);
        }
        list.add(commandBaseKey);
        // The group index gets the label with its command, so callers can show which key triggers
        // each command in a group.
        List list2 = (List<SeriesPair>) commandsByGroup.get(category);
        if (list2 == null) {
            list2 = new ArrayList();
            commandsByGroup.put(category, list2);
        }
        list2.add(new SeriesPair(labelLower, commandBaseKey));
    }

    /**
     * Character-keyed form; the KeyLabel built here is what lookup's first pass must equal.
     */
    private static void register(char ch, int modifiers, CalculatorCommand command, KeyGroup category, NBase base, boolean checkSupported) {
        register(new KeyLabel(ch, modifiers), new CommandBaseKey(command, base, checkSupported), category);
    }

    /**
     * Reports whether the live keyboard view supports a command. It is false when there is no
     * calculator state or no keyboard view, so flagged entries never match then.
     */
    private static boolean isCommandActive(CalculatorCommand command) {
        CalcView calculatorState = UiUtils.getCalculatorState();
        if (calculatorState == null) {
            return false;
        }
        CalculatorView state = calculatorState.getKeyboardView();
        if (state == null) {
            return false;
        }
        return state.supportsCommand(command);
    }

    /**
     * Key-code-keyed form; the KeyLabel built here is what lookup's fallback pass must equal.
     */
    private static void register(int keyCode, int modifiers, CalculatorCommand command, KeyGroup category, NBase base, boolean checkSupported) {
        register(new KeyLabel(keyCode, modifiers), new CommandBaseKey(command, base, checkSupported), category);
    }

    /**
     * Decides whether one candidate fits the current context.
     */
    private static boolean matchesContext(CommandBaseKey commandBaseKey, NBase base) {
        // The base test rejects only when both the requested base and the entry's base are set and
        // differ, so a null on either side lets the entry through. Example: an entry limited to
        // HEX is rejected for DEC but accepted for a null base.
        if ((base != null) && (commandBaseKey.getBase() != null) && (commandBaseKey.getBase() != base)) {
            return false;
        }
        // Entries whose isFlag() is false pass at once; flagged ones also need the keyboard view
        // to support the command.
        return !commandBaseKey.isFlag() || isCommandActive(commandBaseKey.getCommand());
    }

    // Modifiers (KeyEvent meta state):
    // 0    -> none
    // 1    -> SHIFT
    // 2    -> ALT
    // 4096 -> CTRL
    // 4097 -> CTRL+SHIFT
    // 4098 -> CTRL+ALT
    public static CalculatorCommand lookup(
            int keyCode,
            char unicodeChar,
            int modifiers,
            NBase base
    ) {
        // One KeyLabel is refilled for each pass. A map hit needs KeyLabel's equals and hashCode
        // to agree with the labels stored by register.
        KeyLabel labelLower = new KeyLabel();
        // search by unicodeChar first for letters/digits/symbols
        if (unicodeChar != 0) {
            // Character labels were registered with code 0, so the code must be reset to match
            // them.
            labelLower.setCode(0);
            // Lowercasing lets Shift+A find the 'a' entry, which is filed under HEX.
            labelLower.setChar(Character.toLowerCase(unicodeChar));
            // only CTRL/ALT matter for char lookups
            labelLower.setModifiers(modifiers & (KeyEvent.META_CTRL_ON | KeyEvent.META_ALT_ON));
            // No list for this label leaves cmd unset and moves on to the key-code pass.
            List matches = (List) commandsByKey.get(labelLower);
            if (matches != null) {
                CalculatorCommand cmd = firstMatch(matches, base);
                // A NONE result from the char pass does not end the search; the key code gets a
                // second chance.
                if (cmd != CalculatorCommand.NONE) return cmd;
            }
        }
        // fallback by keyCode
        labelLower.setCode(keyCode);
        // Key-code labels were registered with char '\0', so the char left over from the first
        // pass must be cleared.
        labelLower.setChar('\0');
        // SHIFT is kept here, so Ctrl+Shift+S on key 47 masks to 4097 and matches CTRL_SHIFT_S
        // rather than CTRL_S.
        labelLower.setModifiers(modifiers & (KeyEvent.META_CTRL_ON | KeyEvent.META_ALT_ON | KeyEvent.META_SHIFT_ON));
        List matches = (List) commandsByKey.get(labelLower);
        // A list exists but no entry qualifies: firstMatch returns NONE, with no further fallback.
        if (matches != null) return firstMatch(matches, base);
        // Neither pass found a list for the input, so the caller gets NONE rather than null.
        return CalculatorCommand.NONE;
    }

    /**
     * Scans in registration order and returns the first candidate that passes matchesContext;
     * returns NONE if none qualifies or the list is empty.
     */
    private static CalculatorCommand firstMatch(List list, NBase base) {
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            CommandBaseKey commandBaseKey = (CommandBaseKey) iter.next();
            if (matchesContext(commandBaseKey, base)) {
                return commandBaseKey.getCommand();
            }
        }
        return CalculatorCommand.NONE;
    }

    /**
     * Returns null for a group never registered; passing null returns the entries registered
     * without a group.
     */
    public static List getCommandsFor(KeyGroup category) {
        return (List) commandsByGroup.get(category);
    }

    /**
     * Hands out the internal map itself, so any change made through it alters what lookup finds.
     */
    public static Map getCommandMap() {
        return commandsByKey;
    }
}
