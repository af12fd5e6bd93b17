package com.lib;

/**
 * Classifies by the sign of the first parameter and the sign of the combined 4ac and b*b term:
 * 0 when the first is positive and the term is zero, 1 when both are negative, 2 otherwise.
 */
public final class SignFunction extends ComparatorBase {

    @Override
    public int compare(ExpressionSimplifier context, Expression left, DataRow dataRow) {
        final Expression a = dataRow.findByName("").value;
        final int signA = CommandFactory.toDecimalRatio(a).signum();

        final Expression b = dataRow.findByName(StringDecoder.decode("")).value;

        final Expression c = dataRow.findByName(StringDecoder.decode("")).value;

        final int signD = CommandFactory.toDecimalRatio(
                context.differentiateAt(
                        context.multiplySimplified(
                                context.multiplySimplified(CommandFactory.fromDecimal(NumericEngine.FOUR), a), c
                        ),
                        context.multiplySimplified(b, b)
                )
        ).signum();

        if (signA == 1) {
            if (signD == 0) {
                return 0;
            }
        } else if (signA == -1) {
            if (signD == -1) {
                return 1;
            }
        }

        return 2;
    }
}
