/*
 * Static table sized to the enum, so any ordinal indexes it. DEGREE, RADIAN and GRADIAN get 1, 2
 * and 3, and every other slot stays 0. Each store has its own NoSuchFieldError guard, so one
 * absent constant leaves only its own slot at 0.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

// Maps each TrigonometricMode ordinal to the case number used by switch statements.
final public class TrigonometricModeSwitchMap {
    public static final int[] CASE_BY_ORDINAL = new int[TrigonometricMode.values().length];

    static {
        try {
            CASE_BY_ORDINAL[TrigonometricMode.DEGREE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[TrigonometricMode.RADIAN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[TrigonometricMode.GRADIAN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
