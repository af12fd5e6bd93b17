package com.lib;

import com.calculator.fx570es.casiocalculator.utils.Layout;

public final class LayoutSwitchMap2 {
    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout = new int[Layout.values().length];

    static {
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.LARGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.STANDARD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.COMPACT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.SMALL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
