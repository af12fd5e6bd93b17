package com.lib;

/** Licence state of this launch, set by CalculatorActivity.setupLaunchState. */
public enum CalcMode {
    /**
     * HYP, NORMAL and SHIFT are these same objects, so == matches under either name.
     */
    DEBUG,
    FRESH,
    ESTABLISHED;

    /** Other names the code gives these constants. */
    public static final CalcMode HYP = ESTABLISHED, NORMAL = DEBUG, SHIFT = FRESH;
}
