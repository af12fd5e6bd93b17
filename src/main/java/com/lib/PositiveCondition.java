package com.lib;

public final class PositiveCondition extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier simplifier, ExpressionNode node, DataRow row) {
        return ExpressionUtils.toDecimalRatio(row.findByName("").value).signum() == 1?0:-1;
    }
}
