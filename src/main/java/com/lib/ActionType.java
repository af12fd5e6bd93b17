package com.lib;

/**
 * An action offered on a result in the detail screen: put the result into the calculator, copy
 * it, the item's extra action, show it with more digits, or share it. The menu shows an icon and
 * a label looked up by the constant's name.
 */
public enum ActionType {
    /**
     * Labels and icons are looked up by name(), so an alias like EVALUATE shows INSERT's label.
     */
    INSERT,
    COPY,
    EXTRA,
    EXPAND,
    SHARE;

    /** Other names the code gives these constants. */
    public static final ActionType DEFAULT = INSERT, EVALUATE = INSERT, TOGGLE_ANGLE = INSERT, UPDATE = INSERT,
            EXECUTE = COPY, FORMAT = COPY, CONFIRM = EXTRA, DETAILS = EXTRA, SIMPLIFY = EXTRA;
}
