/*
 * Maps each Layout constant's ordinal to a fixed case number from 1 to 4 so code can switch on an
 * int; any Layout constant not listed stays 0.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.Layout;

/**
 * Switch table for the Layout constants.
 */
public final class LayoutSwitchMap3 {
    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout = new int[Layout.values().length];

    static {
        // Each assignment is guarded on its own, so a Layout lacking one of these constants at run
        // time leaves only that entry at 0 instead of failing class initialisation.
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.MOBILE_PORTRAIT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.MOBILE_LANDSCAPE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.TABLET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.SMALL_MOBILE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
