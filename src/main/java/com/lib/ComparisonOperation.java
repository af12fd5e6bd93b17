package com.lib;

/**
 * A condition evaluated over named values of an expression.
 */
public abstract class ComparisonOperation extends ComparatorBase {

    /**
     * Evaluates the condition with the given formula and named values.
     *
     * @param calc    the expression calculator used for evaluation
     * @param formula the formula expression
     * @param vars    a {@link NamedItemList} providing values by name
     * @return 0 if the condition holds, otherwise non-zero
     */
    public abstract int compare(ExpressionSimplifier calc, Expression formula, DataRow vars);
}
