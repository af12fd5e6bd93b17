package com.calculator.fx570es.casiocalculator.math.pattern;

/**
 * What a placeholder of a pattern stands for: the number factor of a term, a whole signed term,
 * the remaining factors of a term, the remaining terms of a sum, or (in a rule's result) the value
 * bound to its name. The placeholder's nested type, written under its binary name as the code
 * names it.
 */
public enum PlaceholderNode$Type {
    COEFFICIENT,
    TERM,
    FACTORS,
    TERMS,
    VALUE;

    /** Other names the code gives these constants. */
    public static final PlaceholderNode$Type F = COEFFICIENT, NAMED = VALUE;
}
