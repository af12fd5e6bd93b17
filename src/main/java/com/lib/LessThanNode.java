package com.lib;

import com.calculator.fx570es.casiocalculator.model.expression.AbstractNode$ComparisonType;

public final class LessThanNode
        extends ComparatorBase {

    @Override
    public int compare(EvalContext context, ExpressionNode node, DataRow row) {
        ExpressionNode left = row.findByName(DataRow.decryptString("")).value;
        ExpressionNode right = row.findByName(Assertions.decodeString("")).value;
        return context.abs3(left).matchesComparison(context.abs3(right), AbstractNode$ComparisonType.LESS_THAN) ? -1 : 0;
    }

}
