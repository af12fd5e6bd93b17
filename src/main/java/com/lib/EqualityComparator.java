package com.lib;

import com.calculator.fx570es.casiocalculator.model.expression.AbstractNode$ComparisonType;

public final class EqualityComparator extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier simplifier, ExpressionNode context, NamedItemList entries) {
        ExpressionNode left = entries.findByName("").slotThree;
        return simplifier.abs3(left).matchesComparison(left, AbstractNode$ComparisonType.EQUAL) ? 0 : -1;
    }
}
