package com.calculator.fx570es.casiocalculator.math.pattern;

/**
 * Kind of a pattern rule, which is also the kind of expression the rule is tried on: any
 * expression, a function, power or trigonometric command, or a product or sum of several terms
 * (see PatternMatcher.typeMatches). The pattern's nested type, written under its binary name as
 * the code names it.
 */
public enum Pattern$Type {
    ANY,
    FUNCTION,
    POWER,
    TRIGONOMETRIC,
    PRODUCT,
    SUM;

    /** Other names the code gives these constants. */
    public static final Pattern$Type F = ANY, G = FUNCTION, B = POWER, LOGARITHM = POWER, OPERATOR = POWER,
            HiPER = TRIGONOMETRIC, ANGLE = TRIGONOMETRIC, REWRITE = TRIGONOMETRIC, E = PRODUCT,
            PREPROCESS = PRODUCT, j = SUM, POSTPROCESS = SUM;
}
