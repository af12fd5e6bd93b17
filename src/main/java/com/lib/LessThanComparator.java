/*
 * Looks up two named entries, simplifies each with abs3, and returns -1 when they match under
 * EQUAL and 0 otherwise.
 */
package com.lib;


public final class LessThanComparator extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier compareHelper, Expression leftNode, DataRow comparableList) {
        Expression LeftComparableNode = comparableList.findByName(Version.xorDecode("")).value;
        Expression RightComparableNode = comparableList.findByName(CalculatorItem.xorDecode("")).value;
        // For example, two entries that simplify to the same value give -1.
        return compareHelper.abs3(LeftComparableNode).matchesComparison(compareHelper.abs3(RightComparableNode), Expression.ComparisonType.EQUAL) ? -1 : 0;
    }
}
