package com.lib;

public final class SignCheckCommand extends ComparatorBase {

    @Override
    public int compare(ExpressionSimplifier simplifier, ExpressionNode input, DataRow row) {
        ExpressionNode a = row.findByName("").value;
        ExpressionNode b = row.findByName(Formatter.decodeString("")).value;
        ExpressionNode c = row.findByName(SystemInfo.decodeString("")).value;

        ExpressionNode four4ac = simplifier.multiplySimplified(
                simplifier.multiplySimplified(ExpressionUtils.fromDecimal(NumericEngine.FOUR), a), c);
        ExpressionNode bSquared = simplifier.multiplySimplified(b, b);
        ExpressionNode discriminant = simplifier.differentiateAt(four4ac, bSquared);

        int sign = ExpressionUtils.toDecimalRatio(discriminant).signum();

        if (sign == 1) {
            ExpressionNode result = simplifier.substitute(discriminant, ExpressionUtils.fromDecimal(NumericEngine.TWO));
            row.add(new LabeledValue(Formatter.decodeString(""), result));
            return 0;
        }

        if (sign == -1) {
            ExpressionNode negated = simplifier.negate(discriminant);
            ExpressionNode result = simplifier.substitute(negated, ExpressionUtils.fromDecimal(NumericEngine.TWO));
            row.add(new LabeledValue(SystemInfo.decodeString(""), result));
            return 1;
        }

        return 2;
    }
}
