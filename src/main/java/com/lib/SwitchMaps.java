/*
 * Builds three lookup tables at class load, each indexed by an enum constant's ordinal and giving
 * a case number. SET_DEGREE, SET_RADIAN and SET_GRADIAN map to 1, 2 and 3; DEGREE, RADIAN and
 * GRADIAN map to 1, 2 and 3; BIN, OCTAL and HEX map to 1, 2 and 3. Any other constant reads 0,
 * which matches none of these numbers.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

public final class SwitchMaps {
    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand = new int[CalculatorCommand.values().length];
    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$TrigonometricMode;
    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase;

    static {
        // Each store has its own try, so a constant absent from the enum at run time leaves its
        // slot at 0 and the other stores still run.
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.SET_DEGREE.ordinal()] = 1;
        } catch (NoSuchFieldError e9) {
        }
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.SET_RADIAN.ordinal()] = 2;
        } catch (NoSuchFieldError e8) {
        }
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.SET_GRADIAN.ordinal()] = 3;
        } catch (NoSuchFieldError e7) {
        }
        // Each table is sized to its enum's constant count at class load, so every ordinal is a
        // valid index.
        $SwitchMap$com$calculator$fx570es$casiocalculator$utils$TrigonometricMode = new int[TrigonometricMode.values().length];
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$TrigonometricMode[TrigonometricMode.DEGREE.ordinal()] = 1;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$TrigonometricMode[TrigonometricMode.RADIAN.ordinal()] = 2;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$TrigonometricMode[TrigonometricMode.GRADIAN.ordinal()] = 3;
        } catch (NoSuchFieldError e4) {
        }
        // Number bases use the same pattern; any base other than the three listed reads 0.
        $SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase = new int[NBase.values().length];
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase[NBase.BIN.ordinal()] = 1;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase[NBase.OCTAL.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$model$NBase[NBase.HEX.ordinal()] = 3;
        } catch (NoSuchFieldError e1) {
        }
    }
}
