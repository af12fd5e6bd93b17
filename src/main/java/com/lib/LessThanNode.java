/*
 * Reads two named values from a row, applies abs3 to each, and returns -1 when the first is less
 * than the second, otherwise 0.
 */
package com.lib;


public final class LessThanNode
        extends ComparatorBase {

    @Override
    public int compare(ExpressionSimplifier context, Expression node, DataRow row) {
        Expression left = row.findByName(DataRow.decryptString("")).value;
        Expression right = row.findByName(Assertions.decodeString("")).value;
        return context.abs3(left).matchesComparison(context.abs3(right), Expression.ComparisonType.LESS_THAN) ? -1 : 0;
    }

}
