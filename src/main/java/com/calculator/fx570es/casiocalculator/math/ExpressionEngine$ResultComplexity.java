package com.calculator.fx570es.casiocalculator.math;

/**
 * How complex an exact result may get: without limit, or limited to parts the display can show
 * (the engine falls back to a decimal beyond that).
 * The engine's nested type, written under its binary name as the code names it.
 */
public enum ExpressionEngine$ResultComplexity {
    NORMAL,
    LIMITED;

    /** Other names the code gives these constants. */
    public static final ExpressionEngine$ResultComplexity NUMERIC = NORMAL, SIMPLE = NORMAL;
}
