/*
 * Returns 0 when CalcEngine.isWithinRange accepts the row's named field value with
 * NumericEngine.TWO and CalcEngine.getLimit() as bounds, and -1 otherwise.
 */
package com.lib;

public final class NumberMatchRule extends ComparisonOperation {
    @Override
    public int compare(final ExpressionSimplifier ctx, final Expression expression, final DataRow row) {
        return CalcEngine.isWithinRange(row.findByName(ExpressionEvaluator2.toXorString("")).value, NumericEngine.TWO, CalcEngine.getLimit()) ? 0 : -1;
    }
}
