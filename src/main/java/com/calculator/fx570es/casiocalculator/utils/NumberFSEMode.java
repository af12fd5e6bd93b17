package com.calculator.fx570es.casiocalculator.utils;

/** Number format: normal, fixed, scientific, engineering, engineering with a unit prefix symbol. */
public enum NumberFSEMode {
    NORMAL,
    FIX,
    SCI,
    ENG,
    ENG_SYMBOL;

    /** Other names the code gives these constants. */
    public static final NumberFSEMode ENGINEERING = ENG, ENGINEERING_SYMBOL = ENG_SYMBOL, ENG_PREFIX = ENG_SYMBOL,
            /**
             * These are references, not new constants: valueOf("FIXED") throws, and FIXED.name()
             * gives "FIX".
             */
            FIXED = FIX, FRACTION = FIX, NORM = NORMAL, NORM1 = NORMAL, NORM2 = ENG_SYMBOL, PLAIN = NORMAL,
            SCIENTIFIC = SCI, SEXAGESIMAL = SCI, SIGNIFICANT = ENG_SYMBOL, STANDARD = NORMAL;
}
