/*
 * A comparison operation that reads three named values from a DataRow, combines them through the
 * simplifier, and returns a branch code based on the sign of the result.
 */
package com.lib;


public final class SignBranchOp extends ComparisonOperation {

    public SignBranchOp() {
    }

    @Override
    public int compare(ExpressionSimplifier egl, Expression to, DataRow ls) {
        Expression var = ls.findByName("").value;
        Expression varI = ls.findByName(DigitBuffer.xorDecode((Object) "")).value;
        Expression varJ = ls.findByName(XorStrings.xorDecode("")).value;
        Expression disc = egl.differentiateAt(
                egl.multiplySimplified(egl.multiplySimplified(CommandFactory.fromDecimal(NumericEngine.FOUR), var), varJ),
                egl.multiplySimplified(varI, varI));
        // Positive: adds substitute(disc, 2) under one label and returns 0. Negative: negates disc
        // first, adds the substituted result under another label and returns 1. Any other sign,
        // such as zero, adds nothing and returns 2.
        switch (CommandFactory.toDecimalRatio(disc).signum()) {
            case 1: {
                Expression inp = egl.substitute(disc, CommandFactory.fromDecimal(NumericEngine.TWO));
                ls.add(new LabeledValue(DigitBuffer.xorDecode((Object) ""), inp));
                return 0;
            }
            case -1: {
                Expression inpD = egl.negate(disc);
                Expression inp = egl.substitute(inpD, CommandFactory.fromDecimal(NumericEngine.TWO));
                ls.add(new LabeledValue(XorStrings.xorDecode(""), inp));
                return 1;
            }
        }
        return 2;
    }
}
