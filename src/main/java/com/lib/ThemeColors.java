package com.lib;

/** Colours shared by views outside the themes; a zero colour means "not drawn". */
public final class ThemeColors {

    public static int gridLineColor;
}
