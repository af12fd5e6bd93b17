/*
 * Holds two ordinal-indexed tables for int switches. One gives the TrigonometricMode constants
 * DEGREE, RADIAN and GRADIAN the numbers 1 to 3, and the other gives six CalculatorCommand
 * constants the numbers 1 to 6. The static initializer fills both once, and any constant not
 * listed keeps the value 0.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

public final class ModeSwitchMap {
    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$TrigonometricMode = new int[TrigonometricMode.values().length];
    /**
     * Assigned inside the static block after the mode table is filled, rather than at its
     * declaration.
     */
    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand;

    static {
        // A constant missing at run time throws NoSuchFieldError only for its own entry. That
        // entry stays 0 while the others are still set.
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$TrigonometricMode[TrigonometricMode.DEGREE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$TrigonometricMode[TrigonometricMode.RADIAN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$TrigonometricMode[TrigonometricMode.GRADIAN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Sized to every CalculatorCommand constant; ya, the first one listed, gets 1.
        $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand = new int[CalculatorCommand.values().length];
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.ya.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.qa.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.fa.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Q.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.A.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.ca.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
