package com.lib;

import java.math.BigDecimal;

public final class SumOfSquaresRule extends ComparatorBase {
    @Override
    public int compare(final EvalContext context, final Expression expression, final DataRow row) {
        final Expression value = row.findByName("").value;
        final Expression value2 = row.findByName(LinearKeyDecoder.decode("")).value;
        final Expression value3 = row.findByName(ConstantKeyDecoder.decode("")).value;
        final Expression substitute = context.differentiateAt(context.multiplySimplified(
                context.multiplySimplified(CommandFactory.fromDecimal(DecimalMath.FOUR), value),
                value3), context.multiplySimplified(value2, value2));
        final BigDecimal decimalRatio = CommandFactory.toDecimalRatio(substitute);
        final Expression simplifyE = context.substitute(context.square(substitute),
                CommandFactory.fromDecimal(DecimalMath.TWO));
        row.add(new LabeledValue(
                LinearKeyDecoder.decode(""), simplifyE));
        if (decimalRatio.signum() == -1) {
            return 0;
        }
        return -1;
    }
}
