/*
 * Builds, once at class load, a table indexed by CalculatorMode ordinal that gives BASIC 1,
 * COMPLEX 2 and BASE_N 3, and 0 for any other mode.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;

public final class CalculatorModeSwitchMap2 {
    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorMode = new int[CalculatorMode.values().length];

    static {
        // Each store has its own try, so a constant absent from the enum at run time is skipped
        // and the other stores still run.
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorMode[CalculatorMode.BASIC.ordinal()] = 1;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorMode[CalculatorMode.COMPLEX.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorMode[CalculatorMode.BASE_N.ordinal()] = 3;
        } catch (NoSuchFieldError e1) {
        }
    }
}
