package com.calculator.fx570es.casiocalculator.utils;

/** The three calculators: BASIC (CalculatorController2), RPN (CalculatorPresenter) and FX (FxCalculatorEngine). */
public enum CalculatorMode {
    BASIC,
    RPN,
    FX;

    /** Other names the code gives these constants. */
    public static final CalculatorMode ALTERNATE = RPN, AUTO_RESUME = FX, BASE_N = RPN, COMPLEX = FX, COMPUTE = FX,
            EDITOR = FX, EXPRESSION = FX, EXTENDED = FX, LOW = FX, NORMAL = BASIC, RESULT = FX, SIMPLE = RPN,
            SPECIAL = BASIC, SYMBOLIC = FX, TABLE = RPN, TILE = RPN;
}
