/*
 * Pairs an integer value with its numeral text. The public constructor ignores its marker argument
 * and delegates to the private one.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.detail.RomanNumeralDetail$1;

public final class RomanNumeral {
	public int value;
	public String numeral;

	private RomanNumeral(int value, String numeral) {
		this.value = value;
		this.numeral = numeral;
	}

	public RomanNumeral(int value, String numeral, RomanNumeralDetail$1 marker) {
		this(value, numeral);
	}
}
