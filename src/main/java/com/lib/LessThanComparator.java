package com.lib;


public final class LessThanComparator extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier compareHelper, Expression leftNode, DataRow comparableList) {
        Expression LeftComparableNode = comparableList.findByName(Version.xorDecode("")).slotThree;
        Expression RightComparableNode = comparableList.findByName(CalculatorItem.xorDecode("")).slotThree;
        return compareHelper.abs3(LeftComparableNode).matchesComparison(compareHelper.abs3(RightComparableNode), Expression.ComparisonType.EQUAL) ? -1 : 0;
    }
}
