/*
 * A lookup table mapping each NumberFSEMode ordinal to a case number from 1 to 5, in the order
 * FIX, SCI, ENG, NORM1, NORM2, which lets an int switch branch on the mode. Slots for constants
 * not listed keep the default 0.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

public final class NumberFSESwitchMaps {

    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$NumberFSEMode = new int[NumberFSEMode.values().length];

    static {
        // Each assignment has its own try block, so a constant missing at run time leaves only its
        // own slot at 0 instead of stopping class initialisation.
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$NumberFSEMode[NumberFSEMode.FIX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$NumberFSEMode[NumberFSEMode.SCI.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$NumberFSEMode[NumberFSEMode.ENG.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$NumberFSEMode[NumberFSEMode.NORM1.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$NumberFSEMode[NumberFSEMode.NORM2.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }

}
