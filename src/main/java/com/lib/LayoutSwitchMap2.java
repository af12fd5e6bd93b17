/*
 * Table indexed by Layout ordinal that gives case numbers 1 to 4 for TABLET, SMALL_MOBILE,
 * MOBILE_PORTRAIT and MOBILE_LANDSCAPE. Each entry is filled in its own try, so a constant missing
 * at run time only leaves its slot at 0, which matches no case.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.Layout;

public final class LayoutSwitchMap2 {
    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout = new int[Layout.values().length];

    static {
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.TABLET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.SMALL_MOBILE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.MOBILE_PORTRAIT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.MOBILE_LANDSCAPE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
