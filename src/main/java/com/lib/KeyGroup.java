package com.lib;

/** Group of a hardware-keyboard shortcut, as listed in the help. */
public enum KeyGroup {
    EXECUTION,
    OPERATORS,
    FUNCTIONS,
    NUMBER_FORMAT,
    CALCULUS,
    STATISTICS,
    TEXT_FORMAT,
    MATRIX_VECTOR,
    COMPLEX
}
