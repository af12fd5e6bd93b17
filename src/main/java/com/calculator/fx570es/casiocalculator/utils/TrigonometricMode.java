package com.calculator.fx570es.casiocalculator.utils;

/** Angle unit used by the trigonometric functions. */
public enum TrigonometricMode {
    /**
     * The aliases below are the same objects, so a saved name() is always one of these three.
     */
    DEGREE,
    RADIAN,
    GRADIAN;

    /** Other names the code gives these constants. */
    public static final TrigonometricMode DEG = DEGREE, DEGREES = DEGREE, GRA = GRADIAN, GRADIANS = GRADIAN,
            RAD = RADIAN, RADIANS = RADIAN;
}
