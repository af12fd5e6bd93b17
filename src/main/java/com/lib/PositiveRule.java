/*
 * Rule that returns 0 when the named row value, taken as a decimal ratio, is strictly positive,
 * and returns -1 when it is zero or negative.
 */
package com.lib;

public final class PositiveRule extends ComparatorBase {
    @Override
    public int compare(final ExpressionSimplifier context, final Expression expression, final DataRow row) {
        return (CommandFactory.toDecimalRatio(row.findByName(StringDecoder.decode("")).value).signum() != 1) ? -1 : 0;
    }
}
