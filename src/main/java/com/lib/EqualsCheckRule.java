/*
 * Comparison rule that looks up a named variable in the row and returns 0 when NumberComparator
 * finds its value within tolerance of NumericEngine.TWO, otherwise -1.
 */
package com.lib;

public final class EqualsCheckRule extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier expressionEngine, Expression expressionNode, DataRow vars) {
        LabeledValue variable = vars.findByName(CalculatorItem.xorDecode(""));
        Expression value = variable.value;
        boolean withinRange = NumberComparator.isWithinRange(value, NumericEngine.TWO, NumberComparator.getTolerance());
        return withinRange ? 0 : -1;
    }
}
