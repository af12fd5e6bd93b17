/*
 * Returns 0 when the row's named value passes CalcEngine.isWithinRange between getLowerLimit() and
 * getLimit(), and -1 otherwise.
 */
package com.lib;

public final class ValueMatchDefault extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier evalContext, Expression input, DataRow row) {
        if (!CalcEngine.isWithinRange(row.findByName(CheckableGroup.decodeString("")).value, CalcEngine.getLowerLimit(), CalcEngine.getLimit())) {
            return -1;
        }

        return 0;
    }
}
