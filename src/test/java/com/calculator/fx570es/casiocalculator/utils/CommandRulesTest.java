package com.calculator.fx570es.casiocalculator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calculator.fx570es.casiocalculator.model.NBase;

import org.junit.Test;

public class CommandRulesTest {

    @Test
    public void operatorsBindByPriority() {
        // Higher priority binds tighter, so 2+3*4 groups as 2+(3*4) = 14; ADD and SUBTRACT tie.
        assertTrue(CalculatorCommand.MULTIPLY.getPriority() > CalculatorCommand.ADD.getPriority());
        assertEquals(CalculatorCommand.ADD.getPriority(), CalculatorCommand.SUBTRACT.getPriority());
        // SIN carries priority 0.
        assertEquals(0, CalculatorCommand.SIN.getPriority());
    }

    @Test
    public void argumentCountsAndInverses() {
        // ARCTAN takes one or two arguments; SIN takes a fixed count.
        assertTrue(CalculatorCommand.ARCTAN.isVariadic());
        assertEquals(1, CalculatorCommand.ARCTAN.getMinArgs());
        assertEquals(2, CalculatorCommand.ARCTAN.getMaxArgs());
        assertFalse(CalculatorCommand.SIN.isVariadic());
        assertTrue(CalculatorCommand.SIN.hasInverse());
        assertFalse(CalculatorCommand.ADD.hasInverse());
        assertEquals('7', CalculatorCommand.DIGIT_7.getKeyChar());
    }

    @Test
    public void aliasesNameTheSameCommand() {
        // Aliases must be the very same constant, so == holds and not only equals.
        assertTrue(CalculatorCommand.PLUS == CalculatorCommand.ADD);
        assertTrue(TrigonometricMode.DEG == TrigonometricMode.DEGREE);
    }

    @Test
    public void basesRankByRadix() {
        // Rank rises with radix; the parses pin HEX at 16 ("ff" = 255) and BIN at 2 ("101" = 5).
        assertTrue(NBase.BIN.getRank() < NBase.OCT.getRank());
        assertTrue(NBase.DEC.getRank() < NBase.HEX.getRank());
        assertEquals(255, Integer.parseInt("ff", NBase.HEX.getRadix()));
        assertEquals(5, Integer.parseInt("101", NBase.BIN.getRadix()));
    }
}
