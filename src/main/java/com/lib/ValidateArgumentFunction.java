/*
 * Comparison that returns -1 when a named value in the row falls outside the range from TWO to the
 * engine limit, and 0 otherwise.
 */
package com.lib;

public final class ValidateArgumentFunction extends ComparisonOperation {
    @Override // com.lib.ComparisonOperation
    public int compare(ExpressionSimplifier expressionSimplifier, Expression expressionNode, DataRow namedItemList) {
        return !CalcEngine.isWithinRange(namedItemList.findByName(CalculationTask.xorDecode("")).value, NumericEngine.TWO, CalcEngine.getLimit()) ? -1 : 0;
    }
}
