package com.lib;

/** Kind of key a command is drawn on; FormulaRenderer draws WIDE keys narrower in the key preview. */
public enum ButtonKind {
    /**
     * This is the only constant, so every non-null ButtonKind is WIDE.
     */
    WIDE
}
