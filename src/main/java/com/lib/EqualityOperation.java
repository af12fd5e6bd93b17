/*
 * Comparison that reads three named values A, B and C, forms 4·A·C and B·B, combines them with
 * differentiateAt and returns 0 only when that result's decimal ratio has signum zero, else -1.
 */
package com.lib;

public final class EqualityOperation extends ComparisonOperation {

    @Override
    public int compare(ExpressionSimplifier calc, Expression context, DataRow vars) {
        Expression A = vars.findByName("").value;
        Expression B = vars.findByName(StringDecoder.decode("")).value;
        Expression C = vars.findByName(StringDecoder.decode("")).value;
        Expression fourAC = calc.multiplySimplified(
                calc.multiplySimplified(CommandFactory.fromDecimal(NumericEngine.FOUR), A), C);
        Expression BSquared = calc.multiplySimplified(B, B);
        Expression discriminant = calc.differentiateAt(fourAC, BSquared);
        // Never returns a positive value; every non-zero signum maps to -1.
        return CommandFactory.toDecimalRatio(discriminant).signum() == 0 ? 0 : -1;
    }
}
