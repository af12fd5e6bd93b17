/*
 * Returns 0 when the row's named value lies within CalcEngine's limit of NumericEngine.TWO, and -1
 * otherwise.
 */
package com.lib;

public final class EqualityCheckAltFunction extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier expressionSimplifier, Expression expressionNode, DataRow valueContainer) {
        return CalcEngine.isWithinRange(valueContainer.findByName(EventGroup.decodeText("")).value, NumericEngine.TWO, CalcEngine.getLimit()) ? 0 : -1;
    }
}
