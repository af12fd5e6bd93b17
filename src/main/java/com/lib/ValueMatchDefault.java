package com.lib;

public final class ValueMatchDefault extends ComparisonOperation {
    @Override
    public int compare(EvalContext evalContext, ExpressionNode input, DataRow row) {
        if (!CalcEngine.isWithinRange(row.decryptString(CheckableGroup.decodeString("")).hidden, CalcEngine.getLowerLimit(), CalcEngine.getLimit())) {
            return -1;
        }

        return 0;
    }
}
