/*
 * Builds, once when the class loads, a lookup table from each CalculatorCommand ordinal to a small
 * case number from 1 to 41. Code elsewhere can then switch on a command through an int array
 * rather than on the enum directly. The static initializer fills the table, and nothing here
 * writes to it afterwards, so the class only has to be loaded before the table is read. Any
 * command without an entry keeps the array default of 0, and no entry uses that number.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

/**
 * Has no instance state. Its only member is the public table, which is read by indexing it with a
 * command's ordinal().
 */
public final class CalculatorCommandOrdinalMap {
    // Maps each command's ordinal to the case index used when switching on commands
    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand = new int[CalculatorCommand.values().length];

    static {
        // Each assignment has its own try block. If a listed constant cannot be resolved at run
        // time, NoSuchFieldError is thrown for that one entry only. The catch drops it, the
        // remaining assignments still run, and that slot stays at 0.
        try {
            // Worked example: if KA were declared at ordinal 5, this step would store table[5] =
            // 1, and a switch on table[KA.ordinal()] would land on case 1. Slots come from
            // ordinal(), so reordering the enum's constants moves which slot is filled but keeps
            // each command's case number.
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.KA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // Case numbers rise by one per entry in the order written here, not in enum order.
            // Inserting an entry in the middle renumbers every later case, and any code switching
            // on these numbers would have to follow the new numbering.
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Yb.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.za.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.z.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Ga.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.aA.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.S.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.bB.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.ka.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.R.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.M.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.mc.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.e.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.fA.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.k.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Sc.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Aa.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Na.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.ra.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            // Every entry follows the same steps: resolve the constant, take its ordinal, and
            // store the next case number. Only the constant and the number differ from one entry
            // to the next.
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.na.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.ya.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.qa.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.fa.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Q.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.A.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.ca.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.wC.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Ec.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.x.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.ga.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.ac.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.r.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Md.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.pa.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.f.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.P.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Kb.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.sa.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.dC.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.xb.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            // This is the last entry, case 41. The array length is
            // CalculatorCommand.values().length, so every ordinal indexes inside it. A command
            // added to the enum without an entry here reads as 0 and matches none of the numbered
            // cases.
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.V.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
    }
}
