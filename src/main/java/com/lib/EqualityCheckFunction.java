/*
 * Looks up one named value in the data row and returns 0 if it is within the engine's limit of
 * TWO, otherwise -1.
 */
package com.lib;

public final class EqualityCheckFunction extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier expressionSimplifier, Expression expressionNode, DataRow valueContainer) {
        return CalcEngine.isWithinRange(valueContainer.findByName(CheckableGroup.decodeString("")).value, NumericEngine.TWO, CalcEngine.getLimit()) ? 0 : -1;
    }
}
