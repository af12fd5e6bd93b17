/*
 * Comparison that gives 0 when the row's looked-up value is strictly positive, and -1 otherwise,
 * including zero.
 */
package com.lib;

public final class PositiveCondition extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier simplifier, Expression node, DataRow row) {
        return CommandFactory.toDecimalRatio(row.findByName("").value).signum() == 1?0:-1;
    }
}
