/*
 * Serves as a rule's extra check: returns 0 when NumberComparator.isWithinRange accepts the bound
 * value found by name, otherwise -1, which the matcher treats as no match.
 */
package com.lib;

public final class EqualityRule
extends ComparisonOperation {
    @Override
    public int compare(final ExpressionSimplifier evalContext, final Expression expression, final DataRow dataRow) {
        if (NumberComparator.isWithinRange(dataRow.findByName(SelectionState2.decode("")).value, NumericEngine.TWO, NumberComparator.getLimit())) {
            return 0;
        }
        return -1;
    }
}
