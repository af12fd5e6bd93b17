package com.calculator.fx570es.casiocalculator.utils;

/** Screen layout of the keypad and display. */
public enum Layout {
    SMALL_MOBILE,
    MOBILE_PORTRAIT,
    MOBILE_LANDSCAPE,
    TABLET;

    /** Other names the code gives these constants. */
    public static final Layout ALTERNATE = SMALL_MOBILE, CLASSIC = MOBILE_PORTRAIT, KEYPAD = TABLET,
            MODERN = MOBILE_LANDSCAPE, NARROW = MOBILE_PORTRAIT, PORTRAIT = MOBILE_PORTRAIT,
            SIDE_BY_SIDE = MOBILE_PORTRAIT, SIDE_BY_SIDE_MIRRORED = MOBILE_LANDSCAPE, STACKED = TABLET,
            TALL = SMALL_MOBILE;
}
