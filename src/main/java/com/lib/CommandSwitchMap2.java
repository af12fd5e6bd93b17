/*
 * Maps each CalculatorCommand ordinal to a small case number, so a switch can branch on the table
 * entry instead of on the enum itself. The fifteen listed constants get 1 through 15 in the order
 * they appear. Every other ordinal keeps the array default 0, which matches none of the numbered
 * cases. The table is sized from values().length when the class loads, so it has one slot per
 * constant present at run time.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

// Ordinal lookup table for switches over CalculatorCommand.
public final class CommandSwitchMap2 {

	/**
	 * Example: if CalculatorCommand.ma had ordinal 40, slot 40 would hold 2.
	 */
	public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand = new int[CalculatorCommand.values().length];

	static {
		// Each assignment has its own try, so a constant missing from the enum at run time throws
		// NoSuchFieldError only for that entry. The error is ignored and leaves that slot at 0
		// while the rest of the table still fills.
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.uc.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.ma.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.U.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Ma.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.nC.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.ia.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.B.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.Ua.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.F.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.ha.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.ba.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.c.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.G.ordinal()] = 13;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.E.ordinal()] = 14;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$calculator$fx570es$casiocalculator$utils$CalculatorCommand[CalculatorCommand.pd.ordinal()] = 15;
		} catch (NoSuchFieldError e) {}
	}
	
}
