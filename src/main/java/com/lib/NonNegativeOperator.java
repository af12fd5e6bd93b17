package com.lib;

/**
 * Condition of a pattern rule: the first result (0) when the named value is zero or more, otherwise the second (1).
 */
public final class NonNegativeOperator extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier simplifier, Expression expression, DataRow row) {
        return CommandFactory.toDecimalRatio(row.findByName("").value).signum() >= 0 ? 0 : 1;
    }
}
