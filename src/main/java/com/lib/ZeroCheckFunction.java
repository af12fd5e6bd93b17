package com.lib;

public final class ZeroCheckFunction extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier simplifier, ExpressionNode expression, NamedItemList params) {
        ExpressionNode e1 = params.findByName(NamedItemList.decryptString((Object) ""));

        if (CalcEngine.isWithinRange(e1.value, NumberConstants.TWO, CalcEngine.getLimit())) {
            return 0;
        }
        return -1;
    }
}
