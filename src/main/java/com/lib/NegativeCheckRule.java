package com.lib;

public final class NegativeCheckRule extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier expressionEngine, ExpressionNode expressionNode, NamedItemList vars) {
        NamedValue variable = vars.findByName("");
        Value value = variable.value;
        int result = ExpressionUtils.toDecimalRatio(value).signum();
        if (result == -1) {
            return 0;
        }
        return -1;
    }
}
