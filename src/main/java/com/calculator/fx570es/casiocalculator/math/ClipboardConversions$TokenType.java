package com.calculator.fx570es.casiocalculator.math;

/**
 * Kind of a token read from expression text: a number, a word (function or constant name), a
 * placeholder ("#name") or a single symbol. The conversions' nested type, written under its
 * binary name as the code names it.
 */
public enum ClipboardConversions$TokenType {
    NUMBER,
    WORD,
    PLACEHOLDER,
    SYMBOL
}
