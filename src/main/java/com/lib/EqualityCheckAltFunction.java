package com.lib;

public final class EqualityCheckAltFunction extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier expressionSimplifier, ExpressionNode expressionNode, NamedItemList valueContainer) {
        return CalcEngine.isWithinRange(valueContainer.findByName(EventGroup.decodeText("")).value, DecimalMath.TWO, CalcEngine.getLimit()) ? 0 : -1;
    }
}
