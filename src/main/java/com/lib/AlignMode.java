package com.lib;

/** How a display line sizes and places its content. */
public enum AlignMode {
    /**
     * F has ordinal 0, and reordering the constants changes every ordinal().
     */
    F,
    START,
    CENTER,
    END,
    CONTENT,
    FIXED,
    CONTENT_FIXED,
    BOTH,
    PRIMARY,
    SECONDARY,
    HISTORY_ROW,
    CONVERSION
}
