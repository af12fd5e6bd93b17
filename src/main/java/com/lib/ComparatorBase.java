package com.lib;

/**
 * Test of a pattern rule, run on the values a match has bound by name; the rule's
 * {@link ComparisonOperation} conditions are tests of this kind.
 */
public abstract class ComparatorBase {

    /**
     * @return the index of the rule's result to use, or -1 when the rule does not apply
     */
    public abstract int compare(ExpressionSimplifier calc, Expression formula, DataRow vars);
}
