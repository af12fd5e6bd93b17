package com.lib;


public final class SignBranchOp extends ComparisonOperation {

    public SignBranchOp() {
    }

    @Override
    public int compare(ExpressionSimplifier egl, ExpressionNode to, NamedItemList ls) {
        ExpressionNode var = ls.findByName("").value;
        ExpressionNode varI = ls.findByName(NumberEntry.xorDecode((Object) "")).value;
        ExpressionNode varJ = ls.findByName(XorStrings.xorDecode("")).value;
        ExpressionNode disc = egl.differentiateAt(
                egl.multiplySimplified(egl.multiplySimplified(ExpressionUtils.fromDecimal(NumericEngine.FOUR), var), varJ),
                egl.multiplySimplified(varI, varI));
        switch (ExpressionUtils.toDecimalRatio(disc).signum()) {
            case 1: {
                ExpressionNode inp = egl.substitute(disc, ExpressionUtils.fromDecimal(NumericEngine.TWO));
                ls.add(new LabeledValue(NumberEntry.xorDecode((Object) ""), inp));
                return 0;
            }
            case -1: {
                ExpressionNode inpD = egl.negate(disc);
                ExpressionNode inp = egl.substitute(inpD, ExpressionUtils.fromDecimal(NumericEngine.TWO));
                ls.add(new LabeledValue(XorStrings.xorDecode(""), inp));
                return 1;
            }
        }
        return 2;
    }
}
