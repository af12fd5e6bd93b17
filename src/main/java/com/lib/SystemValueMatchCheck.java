/*
 * Comparison that returns 0 when a named value in the data row equals two within
 * NumberComparator's limit, and -1 otherwise.
 */
package com.lib;

public final class SystemValueMatchCheck extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier ctx, Expression arg, DataRow data) {
        final String varName = Expression.decodeText("");
        LabeledValue system = data.findByName(varName);
        return NumberComparator.areTheValuesEqual(system.value, NumericEngine.TWO, NumberComparator.getLimit()) ? 0 : -1;
    }
}
