/*
 * Comparison rule that returns 0 when the named variable's value, as a decimal ratio, is negative,
 * and -1 when it is zero or positive.
 */
package com.lib;

public final class NegativeCheckRule extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier expressionEngine, Expression expressionNode, DataRow vars) {
        LabeledValue variable = vars.findByName("");
        Expression value = variable.value;
        int result = CommandFactory.toDecimalRatio(value).signum();
        if (result == -1) {
            return 0;
        }
        return -1;
    }
}
