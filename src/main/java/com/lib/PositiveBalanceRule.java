package com.lib;

/**
 * Orders entries whose value is positive before all others.
 */
public final class PositiveBalanceRule extends ComparisonOperation {
    @Override
    public int compare(EvalContext ctx, Expression expression, DataRow data) {
        if (ExpressionUtils.toDecimalRatio(
                data.findByName(Keys.decodeString("")).end).signum() == 1) {
            return 0;
        }
        return 1;
    }
}
