/*
 * Returns -1 when a named row value is outside the range from TWO to the limit, otherwise 0.
 */
package com.lib;

public final class VersionRule extends ComparatorBase {

    @Override
    public int compare(ExpressionSimplifier context, Expression left, DataRow from) {
        if (!NumberComparator.isWithinRange(from.findByName(Expression.decodeText("")).value, NumericEngine.TWO, NumberComparator.getLimit())) {
            return -1;
        }
        return 0;
    }

}
