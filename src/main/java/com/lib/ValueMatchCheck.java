/*
 * Returns 0 when the row's value under a decoded name equals two within NumberComparator's limit,
 * and -1 in every other case.
 */
package com.lib;

public final class ValueMatchCheck extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier ctx, Expression arg, DataRow data) {
        final String varName = DisplayElement.decodeString((Object) "");
        LabeledValue vals = data.findByName(varName);
        return NumberComparator.areTheValuesEqual(vals.value, NumericEngine.TWO, NumberComparator.getLimit()) ? 0 : -1;
    }
}
