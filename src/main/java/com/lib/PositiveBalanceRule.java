package com.lib;

/**
 * Orders entries whose value is positive before all others.
 */
public final class PositiveBalanceRule extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier ctx, Expression expression, DataRow data) {
        if (CommandFactory.toDecimalRatio(
                data.findByName(BuildInfo.decodeString("")).value).signum() == 1) {
            return 0;
        }
        return 1;
    }
}
