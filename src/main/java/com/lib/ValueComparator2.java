/*
 * Looks up one named value in the data row and returns 0 when CalcEngine.isWithinRange accepts it
 * with TWO and the engine limit, otherwise -1; it never returns a positive value.
 */
package com.lib;

public final class ValueComparator2 extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier expressionSimplifier, Expression cmdNode, DataRow namedData) {
        LabeledValue baseNamedValue = namedData.findByName(SystemInfo.decodeString(""));
        return CalcEngine.isWithinRange(baseNamedValue.value, NumericEngine.TWO, CalcEngine.getLimit()) ? 0 : -1;
    }
}
