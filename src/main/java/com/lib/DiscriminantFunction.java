/*
 * Reads three values a, b and c from the row and combines 4·a·c and b·b through the context's
 * differentiateAt. It decides on the sign of that result, read as a BigDecimal. The row passed in
 * is changed, because a labeled entry is added to it before the method returns.
 */
package com.lib;

import java.math.BigDecimal;

public final class DiscriminantFunction extends ComparisonOperation {
    // Stores the computed value under a label and returns 0 when it is positive, otherwise -1.
    @Override
    public int compare(ExpressionSimplifier ctx, Expression e, DataRow externalDataRow) {
        final Expression a = externalDataRow.findByName("").value,
                b = externalDataRow.findByName(ViewFactory.decodeString("")).value,
                c = externalDataRow.findByName(Version.xorDecode("")).value;
        final Expression discriminant = ctx.differentiateAt(ctx.multiplySimplified(ctx.multiplySimplified(CommandFactory.fromDecimal(NumericEngine.FOUR), a), c), ctx.multiplySimplified(b, b));
        final BigDecimal decimalValue = CommandFactory.toDecimalRatio(discriminant);
        // The stored entry is the substituted form, while the sign test uses the unsubstituted
        // result.
        final Expression asDecimal = ctx.substitute(discriminant, CommandFactory.fromDecimal(NumericEngine.TWO));
        externalDataRow.add(new LabeledValue(ViewFactory.decodeString(""), asDecimal));
        if (decimalValue.signum() == 1) return 0;
        return -1;
    }
}
