/*
 * Process-wide static settings read and written through plain getters and setters: an active flag,
 * a display format, a decimal place count, the current CalcMode and the last input text. Nothing
 * here is synchronized, so every caller sees whatever value was set last.
 */
package com.lib;

final public class FeatureFlags {


    private static boolean active = false;
    private static DeviceClass displayFormat = DeviceClass.DEFAULT;
    /**
     * Starts at -1 until setDecimalPlaces is called.
     */
    private static int decimalPlaces = -1;
    /**
     * Has no start value, so until setCurrentMode runs, every isMode check returns false and
     * getCurrentMode returns null.
     */
    private static CalcMode currentMode;
    private static String lastInput = null;

    public static boolean isActive() {
        return active;
    }

    public static void setActive(final boolean active) {
        FeatureFlags.active = active;
    }

    public static DeviceClass getDisplayFormat() {
        return displayFormat;
    }

    public static int getDecimalPlaces() {
        return decimalPlaces;
    }

    public static void setDecimalPlaces(int decimalPlaces) {
        FeatureFlags.decimalPlaces = decimalPlaces;
    }

    public static void setDisplayFormat(final DeviceClass displayFormat) {
        FeatureFlags.displayFormat = displayFormat;
    }


    public static boolean isModeNormal() {
        return currentMode == CalcMode.NORMAL;
    }

    public static boolean isModeShiftOrNormal() {
        return currentMode == CalcMode.SHIFT || currentMode == CalcMode.NORMAL;
    }

    public static boolean isModeHyp() {
        return currentMode == CalcMode.HYP;
    }

    public static boolean isModeShift() {
        return currentMode == CalcMode.SHIFT;
    }

    public static CalcMode getCurrentMode() {
        return currentMode;
    }

    public static void setCurrentMode(final CalcMode currentMode) {
        FeatureFlags.currentMode = currentMode;
    }

    public static String getLastInput() {
        return FeatureFlags.lastInput;
    }

    public static void setLastInput(final String lastInput) {
        FeatureFlags.lastInput = lastInput;
    }
}
