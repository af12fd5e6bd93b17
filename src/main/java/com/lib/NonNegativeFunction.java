package com.lib;

import java.math.BigDecimal;

/*
    Returns 0 when the expression is equal to or greater than zero, otherwise 1.
*/
public final class NonNegativeFunction extends ComparisonOperation {
    /*
        Returns 0 when the expression is equal to or greater than zero, otherwise 1.
    */
    @Override
    public int compare(ExpressionSimplifier ctx, Expression e, DataRow externalDataRow) {
        final BigDecimal sign = CommandFactory.toDecimalRatio(externalDataRow.findByName("").value);
        if (sign.signum() >= 0) return 0;
        return 1;
    }
}
