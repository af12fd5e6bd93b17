/*
 * Reads one named parameter as a decimal and returns 0 if it is strictly positive, or 1 if it is
 * zero or negative.
 */
package com.lib;

import java.math.BigDecimal;

public final class PositiveCheckFunction extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier simplifier, Expression expression, DataRow params) {
        LabeledValue e1 = params.findByName(KeypadFactory.xorDecode(""));
        BigDecimal d1 = CommandFactory.toDecimalRatio(e1.value);

        if (d1.signum() == 1) {
            return 0;
        }
        return 1;
    }
}
