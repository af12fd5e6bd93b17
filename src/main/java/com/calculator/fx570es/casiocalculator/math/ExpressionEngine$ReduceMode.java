package com.calculator.fx570es.casiocalculator.math;

/**
 * How far the expression engine reduces a result: to an exact form (fractions, roots and
 * constants kept), to fractions with everything else worked out numerically, or to a decimal.
 * The engine's nested type, written under its binary name as the code names it.
 */
public enum ExpressionEngine$ReduceMode {
    EXACT,
    FRACTION,
    DECIMAL;

    /** Other names the code gives these constants. */
    public static final ExpressionEngine$ReduceMode AUTO = EXACT, COMPLEX_EXACT = EXACT, FULL = EXACT,
            MIXED_FRACTION = EXACT, SYMBOLIC = EXACT, APPROXIMATE = FRACTION, DEFAULT = DECIMAL, FALLBACK = DECIMAL,
            NONE = DECIMAL, NUMERIC = DECIMAL;
}
