/*
 * Returns 0 when CalcEngine.isWithinRange accepts the named parameter's value for
 * NumericEngine.TWO and the engine's limit, and -1 otherwise.
 */
package com.lib;

public final class ZeroCheckFunction extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier simplifier, Expression expression, DataRow params) {
        LabeledValue e1 = params.findByName(DataRow.decryptString((Object) ""));

        if (CalcEngine.isWithinRange(e1.value, NumericEngine.TWO, CalcEngine.getLimit())) {
            return 0;
        }
        return -1;
    }
}
