/*
 * Names each way a calculation can fail, pairing a full message with a short form for narrow
 * displays; NONE stands for no error and carries null for both. The aliases are the same objects
 * as their targets, so INVALID_EXPONENT, for example, shows "Integration error" and is == to
 * INTEGRATION.
 */
package com.calculator.fx570es.casiocalculator.utils;

/**
 * Error of a calculation. Each error other than NONE carries its message and a short form of it
 * for narrow displays.
 */
public enum CalculatorError {
    /**
     * Both messages are null here, so a caller must check for NONE before showing any text.
     */
    NONE(null, null),
    MATH_ERROR("Math error", "Math ERR"),
    SYNTAX_ERROR("Syntax error", "Syntax ERR"),
    ARGUMENT_ERROR("Argument error", "Arg ERR"),
    /**
     * Each short form has at most 11 characters, the longest being "Unsupported"; for example,
     * "Div by 0" has 8 characters against 16 for the full text.
     */
    DIVISION_BY_ZERO("Division by zero", "Div by 0"),
    OUT_OF_RANGE("Out of range", "Range ERR"),
    ANGLE_OUT_OF_RANGE("Angle out of range", "Angle ERR"),
    NOT_INTEGER("Not an integer", "Not int"),
    UNSUPPORTED_BASE("Not available in this base", "Base ERR"),
    UNSUPPORTED("Not supported", "Unsupported"),
    MODE_ERROR("Not available in this mode", "Mode ERR"),
    CIRCULAR_REFERENCE("Circular reference", "Circular"),
    VARIABLE_DEFINED("Variable already defined", "Var ERR"),
    INTEGRATION("Integration error", "Integ ERR"),
    MISSING_BOUND("Missing bound", "Bound ERR"),
    INVALID_DENOMINATOR("Invalid denominator", "Denom ERR"),
    INVALID_NUMERATOR("Invalid numerator", "Numer ERR"),
    BOUNDS_OUT_OF_RANGE("Bounds out of range", "Bounds ERR"),
    INVALID_RESULT("Invalid result", "Result ERR"),
    NOT_NUMERIC("Not a number", "NaN");

    /** Other names the code gives these constants. */
    public static final CalculatorError C = OUT_OF_RANGE, F = INTEGRATION, I = NONE, INVALID_BOUNDS = MISSING_BOUND,
            INVALID_EXPONENT = INTEGRATION, L = MATH_ERROR, NO_ERROR = NONE, SYNTAX = SYNTAX_ERROR, d =
            INVALID_NUMERATOR, e = INVALID_DENOMINATOR, f = OUT_OF_RANGE, g = BOUNDS_OUT_OF_RANGE, j = SYNTAX_ERROR,
            l = MATH_ERROR;


    /**
     * getMessage and getLongMessage both return this field, so they never differ.
     */
    private final String message;
    private final String shortMessage;

    CalculatorError(String message, String shortMessage) {
        this.message = message;
        this.shortMessage = shortMessage;
    }

    public String getMessage() {
        return message;
    }

    public String getLongMessage() {
        return message;
    }

    public String getShortMessage() {
        return shortMessage;
    }
}
