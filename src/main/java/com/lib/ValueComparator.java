/*
 * Returns -1 when the first named value equals MIN_BOUND as a decimal ratio, or when the second
 * named value is not within the range set by TWO and the maximum magnitude. Otherwise it returns
 * 0.
 */
package com.lib;

public final class ValueComparator extends ComparatorBase {

    @Override
    public int compare(ExpressionSimplifier simplifier, Expression node1, DataRow input) {
        Expression node1Arg = input.findByName(BuildInfo.decodeString("")).value;
        if (CommandFactory.toDecimalRatio(node1Arg).compareTo(NumericEngine.MIN_BOUND) == 0)
            return -1;
        // This value is read only when the first check has not already returned.
        Expression node2Arg = input.findByName(Assertions.decodeString("")).value;
        return !NumberComparator.isWithinRange(node2Arg, NumericEngine.TWO, NumberComparator.getMaxMagnitude()) ? -1: 0;
    }

    public ValueComparator() {
    }
}
