package com.lib;

import com.calculator.fx570es.casiocalculator.model.expression.AbstractNode;

public final class NodeComparator extends ComparatorBase {

    @Override
    public int compare(ExpressionSimplifier simplifier, ExpressionNode node1, NamedItemList input) {
        ExpressionNode node2Arg = input.findByName("").expression;
        ExpressionNode node3Arg = input.findByName(SystemInfo.decodeString("")).expression;
        return simplifier.abs3(node2Arg).matchesComparison(simplifier.abs3(node3Arg), AbstractNode.ComparisonType.k) ? -1: 0;
    }

    public NodeComparator() {
    }
}
