package com.calculator.fx570es.casiocalculator.model;

/** Number base of the input and the results, declared from the lowest to the highest rank. */
public enum NBase {
    BIN(2),
    OCT(8),
    DEC(10),
    HEX(16);

    /** Other names the code gives these constants. */
    public static final NBase DEFAULT = DEC, OCTAL = OCT;

    private final int radix;

    NBase(int radix) {
        this.radix = radix;
    }

    public int getRadix() {
        return radix;
    }

    /** A number with digits of a higher ranked base can hold the digits of a lower one. */
    public int getRank() {
        // The rank is the declaration position (BIN 0, OCT 1, DEC 2, HEX 3), so reordering the
        // constants changes which base may hold which.
        return ordinal();
    }
}
