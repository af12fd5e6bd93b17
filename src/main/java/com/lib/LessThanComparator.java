package com.lib;

import com.calculator.fx570es.casiocalculator.model.expression.AbstractNode$ComparisonType;

public final class LessThanComparator extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier compareHelper, ExpressionNode leftNode, NamedItemList comparableList) {
        ExpressionNode LeftComparableNode = comparableList.findByName(Version.xorDecode("")).slotThree;
        ExpressionNode RightComparableNode = comparableList.findByName(CalculatorItem.xorDecode("")).slotThree;
        return compareHelper.abs3(LeftComparableNode).matchesComparison(compareHelper.abs3(RightComparableNode), AbstractNode$ComparisonType.EQUAL) ? -1 : 0;
    }
}
