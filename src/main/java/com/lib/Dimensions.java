package com.lib;

/**
 * Sizes in dp used when drawing expressions.
 */
public final class Dimensions {
    /** Width at each side of a fraction where a touch puts the cursor before or after it. */
    public static final float CURSOR_PADDING = 3.0f;
}
