package com.calculator.fx570es.casiocalculator.math.detail;

/**
 * Marker type of the constructor that other classes call (with null) to reach a private
 * constructor; it carries nothing. Written under its binary name as the code names it.
 */
public final class RomanNumeralDetail$1 {
    /**
     * Private and never called here, so no instance exists and null is the only value of this
     * type.
     */
    private RomanNumeralDetail$1() {
    }
}
