package com.calculator.fx570es.casiocalculator.math.detail;

/**
 * Which alternative form of a result is built: the common factor taken out, the expanded
 * (simplified) form, or the fraction form.
 * The detail's nested type, written under its binary name as the code names it.
 */
public enum AlternativeFormDetail$FormType {
    FACTORED,
    SIMPLIFIED,
    FRACTION;
}
