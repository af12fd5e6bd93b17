/*
 * Returns 0 when the row's named value passes CalcEngine.isWithinRange between NumericEngine.TWO
 * and getLimit(), otherwise -1.
 */
package com.lib;

public final class ValueMatchBase extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier evalContext, Expression input, DataRow row) {
        if (CalcEngine.isWithinRange(row.findByName(CalculatorItem.xorDecode("")).value, NumericEngine.TWO, CalcEngine.getLimit())) {
            return 0;
        }
        return -1;
    }
}
