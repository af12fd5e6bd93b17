package com.lib;

/** State of a key or of a part of it; theme values can be given per state. */
public enum ButtonState {
    /**
     * ordinal() follows this order; inserting a constant shifts every later ordinal.
     */
    j,
    k,
    F,
    HiPER,
    NORMAL,
    PRESSED,
    DISABLED,
    HIGHLIGHTED,
    HIGHLIGHT,
    SELECTED,
    ACTIVE,
    FOCUSED,
    STATE_NORMAL,
    STATE_PRESSED,
    STATE_DISABLED,
    TEXT,
    BORDER,
    SHADOW
}
