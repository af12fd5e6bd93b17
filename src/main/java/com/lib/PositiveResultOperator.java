package com.lib;

/**
 * Condition of a pattern rule: holds (0) when the named value is greater than zero, otherwise no match (-1).
 */
public final class PositiveResultOperator extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier simplifier, Expression expression, DataRow row) {
        return CommandFactory.toDecimalRatio(row.findByName("").value).signum() == 1 ? 0 : -1;
    }
}
