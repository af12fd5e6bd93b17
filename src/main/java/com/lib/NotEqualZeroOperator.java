package com.lib;

/**
 * Condition of a pattern rule: holds (0) when the named value is not zero, otherwise no match (-1).
 */
public final class NotEqualZeroOperator extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier simplifier, Expression expression, DataRow row) {
        return CommandFactory.toDecimalRatio(row.findByName("").value).signum() != 0 ? 0 : -1;
    }
}
