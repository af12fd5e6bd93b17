/*
 * Holds three lookup tables, one each for HapticFeedbackMode, NBase and Layout. Each table is
 * indexed by a constant's ordinal and holds a case number from 1 to 3, which lets an int switch
 * branch on an enum value. Slots for constants not listed keep the default 0. The static block
 * fills all three tables once, when the class is initialised.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.HapticFeedbackMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;

public final class EnumSwitchMaps2 {

    /**
     * The table is sized from values().length, so every ordinal has a slot; for example, if STRONG
     * has ordinal 2, then entry 2 becomes 3.
     */
    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$HapticFeedbackMode = new int[HapticFeedbackMode.values().length];

    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase;

    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout;

    static {
        try {
            // Each assignment has its own try block, so a constant missing at run time
            // (NoSuchFieldError) leaves only its own slot at 0, and the other entries and class
            // initialisation still complete.
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$HapticFeedbackMode[HapticFeedbackMode.LIGHT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$HapticFeedbackMode[HapticFeedbackMode.MEDIUM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$HapticFeedbackMode[HapticFeedbackMode.STRONG.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        // The NBase and Layout tables are created inside the static block rather than where they
        // are declared, but they are filled in the same guarded way.
        $SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase = new int[NBase.values().length];
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase[NBase.HEX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase[NBase.BIN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase[NBase.OCT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout = new int[Layout.values().length];
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.CLASSIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.MODERN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.TABLET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

    }
}
