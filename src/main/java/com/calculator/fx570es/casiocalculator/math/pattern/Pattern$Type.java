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
    public static final Pattern$Type F = ANY, LOGARITHM = POWER, OPERATOR = POWER, ANGLE = TRIGONOMETRIC,
            /**
             * The aliases share the constants, so a rule declared as LOGARITHM or OPERATOR is
             * tried as POWER, and PREPROCESS and POSTPROCESS as PRODUCT and SUM.
             */
            REWRITE = TRIGONOMETRIC, PREPROCESS = PRODUCT, POSTPROCESS = SUM;
}
