package com.lib;

public final class EqualsCheckRule extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier expressionEngine, ExpressionNode expressionNode, NamedItemList vars) {
        NamedValue variable = vars.findByName(CalculatorItem.xorDecode(""));
        Value value = variable.value;
        boolean withinRange = NumberComparator.isWithinRange(value, NumericEngine.TWO, NumberComparator.getTolerance());
        return withinRange ? 0 : -1;
    }
}
