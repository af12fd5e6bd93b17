package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;

import java.util.List;

public final class FactorListCommand extends ExpressionProcessor2 {

    private List factors;

    public FactorListCommand(ExpressionNode input, NBase base, List list) {
        super(input, base);
        factors = list;
    }

    public List getFactors() {
        return factors;
    }

    @Override
    public ActionType[] getActions() {
        return new ActionType[]{ActionType.CONFIRM};
    }

    @Override
    public ExpressionNode computeResult() {
        return null;
    }

    @Override
    public EditorType getType() {
        return EditorType.FACTOR_LIST;
    }

    @Override
    public boolean isAvailable() {
        if (!KeyLayout.forLayout(CalcSettings2.getInstance().getLayout(), false).isFixedHeight()) {
            return false;
        }
        if (!CalcSettings2.getInstance().isStatusBar()) {
            return false;
        }
        if (getInput().getArgument() == null) {
            return false;
        }
        return IterationExpression.repeatCountOf(getInput()) > 1;
    }

    @Override
    public ExpressionNode createCache() {
        return null;
    }
}
