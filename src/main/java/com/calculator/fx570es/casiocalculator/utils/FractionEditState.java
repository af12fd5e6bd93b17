package com.calculator.fx570es.casiocalculator.utils;

/** Part of a fraction that the number input goes to. */
public enum FractionEditState {
    NONE,
    NUMERATOR,
    DENOMINATOR;

    /** Other names the code gives these constants. */
    public static final FractionEditState WHOLE = NONE;
}
