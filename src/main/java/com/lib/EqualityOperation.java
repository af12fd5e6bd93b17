package com.lib;

public final class EqualityOperation extends ComparisonOperation {

    @Override
    public int compare(ExpressionSimplifier calc, ExpressionNode context, NamedItemList vars) {
        ExpressionNode A = vars.findByName("").value;
        ExpressionNode B = vars.findByName(SymbolDecoder.decode("")).value;
        ExpressionNode C = vars.findByName(NameDecoder.decode("")).value;
        ExpressionNode fourAC = calc.multiplySimplified(
                calc.multiplySimplified(ExpressionUtils.fromDecimal(NumericEngine.FOUR), A), C);
        ExpressionNode BSquared = calc.multiplySimplified(B, B);
        ExpressionNode discriminant = calc.differentiateAt(fourAC, BSquared);
        return ExpressionUtils.toDecimalRatio(discriminant).signum() == 0 ? 0 : -1;
    }
}
