package com.lib;

public final class EqualityCheckFunction extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier expressionSimplifier, ExpressionNode expressionNode, NamedItemList valueContainer) {
        return CalcEngine.isWithinRange(valueContainer.findByName(CheckableGroup.decodeString("")).value, DecimalMath.TWO, CalcEngine.getLimit()) ? 0 : -1;
    }
}
