/*
 * Lookup table from FractionEditState ordinals to small case numbers: NONE maps to 1, NUMERATOR to
 * 2, DENOMINATOR to 3, and any other ordinal stays 0.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.FractionEditState;

public final class FractionEditStateMap {
    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$FractionEditState = new int[FractionEditState.values().length];

    static {
        // Each entry is filled separately, so a constant missing at run time only leaves its own
        // slot at 0.
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$FractionEditState[FractionEditState.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$FractionEditState[FractionEditState.NUMERATOR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$FractionEditState[FractionEditState.DENOMINATOR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
