package com.calculator.fx570es.casiocalculator.utils;

/** Behaviour of a long click on a key; the settings only store it. */
public enum LongClickMode {
    /**
     * The only constant, so every stored setting reads back as F.
     */
    F
}
