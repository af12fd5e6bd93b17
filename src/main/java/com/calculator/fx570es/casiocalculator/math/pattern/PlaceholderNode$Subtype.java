package com.calculator.fx570es.casiocalculator.math.pattern;

/**
 * How a placeholder binds a name met more than once: every match must be equal, the smallest
 * match is kept (each one also bound under the fallback name), or (in a rule's result) the value
 * is the derivative bound under the fallback name taken at the bound value. The placeholder's
 * nested type, written under its binary name as the code names it.
 */
public enum PlaceholderNode$Subtype {
    EQUAL,
    /**
     * Keeping the smallest of all matches gives the same binding whatever order the matches are
     * met in.
     */
    MINIMUM,
    DERIVATIVE;
}
