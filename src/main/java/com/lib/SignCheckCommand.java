/*
 * Reads three named values from a row, forms 4·a·c and b·b, combines them with differentiateAt and
 * classifies the sign of the result. A positive result adds one labelled value built by
 * substituting two into the expression and returns 0. A negative result does the same with the
 * negated expression and returns 1. Zero adds nothing and returns 2.
 */
package com.lib;

public final class SignCheckCommand extends ComparatorBase {

    @Override
    public int compare(ExpressionSimplifier simplifier, Expression input, DataRow row) {
        Expression a = row.findByName("").value;
        Expression b = row.findByName(Formatter.decode("")).value;
        Expression c = row.findByName(SystemInfo.decodeString("")).value;

        Expression four4ac = simplifier.multiplySimplified(
                simplifier.multiplySimplified(CommandFactory.fromDecimal(NumericEngine.FOUR), a), c);
        Expression bSquared = simplifier.multiplySimplified(b, b);
        Expression discriminant = simplifier.differentiateAt(four4ac, bSquared);

        int sign = CommandFactory.toDecimalRatio(discriminant).signum();

        if (sign == 1) {
            Expression result = simplifier.substitute(discriminant, CommandFactory.fromDecimal(NumericEngine.TWO));
            row.add(new LabeledValue(Formatter.decode(""), result));
            return 0;
        }

        if (sign == -1) {
            Expression negated = simplifier.negate(discriminant);
            Expression result = simplifier.substitute(negated, CommandFactory.fromDecimal(NumericEngine.TWO));
            row.add(new LabeledValue(SystemInfo.decodeString(""), result));
            return 1;
        }

        return 2;
    }
}
