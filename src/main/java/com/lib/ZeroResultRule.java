/*
 * Comparison rule returning 0 when the value of the data row entry found by a decoded name passes
 * CalcEngine.isWithinRange against NumericEngine.TWO and the engine limit, and -1 otherwise.
 */
package com.lib;

public final class ZeroResultRule
extends ComparisonOperation {
    public int compare(ExpressionSimplifier simplifier, Expression expressionNode, DataRow namedItemList) {
        if (CalcEngine.isWithinRange(namedItemList.findByName(CalculatorException.decodeString("")).value, NumericEngine.TWO, CalcEngine.getLimit())) {
            return 0;
        }
        return -1;
    }
}
