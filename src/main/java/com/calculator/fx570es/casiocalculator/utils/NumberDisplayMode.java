package com.calculator.fx570es.casiocalculator.utils;

/** Form a result is shown in. */
public enum NumberDisplayMode {
    DECIMAL,
    EXACT,
    MIXED_FRACTION,
    DEG_MIN_SEC,
    DEG_MIN,
    POLAR;

    /** Other names the code gives these constants. */
    public static final NumberDisplayMode EXPONENTIAL = DEG_MIN_SEC, IMPROPER_FRACTION = MIXED_FRACTION,
            /**
             * The aliases are the same objects. Their name() is the constant's name, and valueOf
             * rejects the alias names.
             */
            NORMAL = DECIMAL, SEXAGESIMAL = DEG_MIN, SPECIAL = DEG_MIN_SEC, SYMBOLIC = POLAR;
}
