package com.calculator.fx570es.casiocalculator.utils;

/** Vibration given on a key press. */
public enum HapticFeedbackMode {
    LONG,
    SHORT,
    OFF;

    /** Other names the code gives these constants. */
    public static final HapticFeedbackMode LIGHT = LONG, MEDIUM = SHORT, STRONG = OFF;
}
