package com.lib;

/**
 * Kind of an item in the detail screen of a result, one for each class of item.
 */
public enum ResultKind {
    CONVERSION,
    NUMBER,
    NUMERIC,
    DISPLAY_NUMBER,
    NUMERIC_DISPLAY,
    TRIG,
    SERIES,
    SEXAGESIMAL,
    ROMAN,
    BASE_CONVERSION,
    ROUNDING,
    DISPLAY_MODE,
    EXPRESSION_LIST,
    FACTOR_LIST,
    PAIRED_OPERAND,
    PRIME_FACTORS,
    ALTERNATIVE,
    ANGLE;
}
