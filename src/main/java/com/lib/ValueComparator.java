package com.lib;

public final class ValueComparator extends ComparatorBase {

    @Override
    public int compare(ExpressionSimplifier simplifier, ExpressionNode node1, NamedItemList input) {
        ExpressionNode node1Arg = input.findByName(BuildInfo.decodeString("")).expression;
        if (CommandFactory.toDecimalRatio(node1Arg).compareTo(DecimalMath.MIN_BOUND) == 0)
            return -1;
        ExpressionNode node2Arg = input.findByName(Assertions.decodeString("")).expression;
        return !NumberComparator.isWithinRange(node2Arg, DecimalMath.TWO, NumberComparator.getMaxMagnitude()) ? -1: 0;
    }

    public ValueComparator() {
    }
}
