/*
 * Compares a named row value, converted to a decimal ratio, with NumericEngine.MIN_BOUND,
 * returning -1 when they are equal and 0 otherwise.
 */
package com.lib;

public final class ZeroResultRule2 extends ComparisonOperation {

    public ZeroResultRule2() {
    }

    @Override
    public int compare(ExpressionSimplifier engine, Expression expression, DataRow items) {
        return CommandFactory.toDecimalRatio(items.findByName(EventGroup.decodeText("")).value).compareTo(NumericEngine.MIN_BOUND) != 0 ? 0 : -1;
    }
}
