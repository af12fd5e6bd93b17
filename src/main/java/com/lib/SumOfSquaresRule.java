/*
 * Reads three named values from the row and combines four times the first times the third with the
 * square of the second through context.differentiateAt. It appends a labelled entry built from the
 * negated result and two, returning 0 when the combined result is negative as a decimal ratio and
 * -1 when it is zero or positive.
 */
package com.lib;

import java.math.BigDecimal;

public final class SumOfSquaresRule extends ComparatorBase {
    @Override
    public int compare(final ExpressionSimplifier context, final Expression expression, final DataRow row) {
        final Expression value = row.findByName("").value;
        final Expression value2 = row.findByName(StringDecoder.decode("")).value;
        final Expression value3 = row.findByName(StringDecoder.decode("")).value;
        final Expression substitute = context.differentiateAt(context.multiplySimplified(
                context.multiplySimplified(CommandFactory.fromDecimal(NumericEngine.FOUR), value),
                value3), context.multiplySimplified(value2, value2));
        final BigDecimal decimalRatio = CommandFactory.toDecimalRatio(substitute);
        final Expression simplifyE = context.substitute(context.negate(substitute),
                CommandFactory.fromDecimal(NumericEngine.TWO));
        // The entry is added before the sign test, so the row gains it whichever value is
        // returned.
        row.add(new LabeledValue(
                StringDecoder.decode(""), simplifyE));
        if (decimalRatio.signum() == -1) {
            return 0;
        }
        return -1;
    }
}
