/*
 * Maps sixteen CalculatorCommand constants, by ordinal, to the case numbers 1 to 16, so an int
 * switch can branch on those commands. The static initializer fills the table once, when the class
 * is first used. Every other constant's slot stays 0, and that is what a lookup returns for any
 * command not listed. The numbers follow the order of the assignments below, whatever the
 * constants' ordinals are.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

public final class CommandSwitchMap4 {
    /**
     * Holds one slot per enum constant, indexed by ordinal(); for example, the slot of
     * CalculatorCommand.ta holds 1 and the slot of LA holds 16.
     */
    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand = new int[CalculatorCommand.values().length];

    static {
        // Each entry has its own try, so a constant missing from the enum at run time raises
        // NoSuchFieldError only for that entry. Its slot stays 0, and the remaining entries are
        // still filled.
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.ta.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.GC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Fa.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Va.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.o.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.n.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.g.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.L.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Ea.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.KB.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.wa.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Oa.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Ba.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Nd.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.T.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.LA.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
    }
}
