package com.lib;

/**
 * Modes a result line ({@link CalculatorDisplayView2#setMode(int)}) is given by the lists: a list
 * row shows its value (or its message) as the main display does.
 */
public final class FooterMode {
    public static final int LIST = CalculatorDisplayView2.MODE_DEFAULT;

    private FooterMode() {
    }
}
