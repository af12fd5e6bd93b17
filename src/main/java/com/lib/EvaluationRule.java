/*
 * compare returns 0 when CalcEngine.isWithinRange accepts the value of the row entry found under a
 * decoded name against NumericEngine.TWO and CalcEngine.getLimit(), and -1 otherwise.
 */
package com.lib;

public final class EvaluationRule extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier expressionSimplifier, Expression expressionNode, DataRow dataRow) {
        if (CalcEngine.isWithinRange(dataRow.findByName(SelectionState2.decode("")).value, NumericEngine.TWO, CalcEngine.getLimit())) {
            return 0;
        }
        return -1;
    }
}
