package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;

import java.util.List;

public final class ExpressionListCommand extends ExpressionProcessor2 {

    public ExpressionListCommand(ExpressionNode input, NBase base) {
        super(input, base);
    }

    public List getFactorList() {
        return ExpressionUtils.collectVariables(getCache());
    }

    @Override
    public ActionType[] getActions() {
        return new ActionType[]{ActionType.EXECUTE, ActionType.CONFIRM};
    }

    @Override
    public ExpressionNode computeResult() {
        return getCache();
    }

    @Override
    public EditorType getType() {
        return EditorType.EXPRESSION_LIST;
    }

    @Override
    public boolean isAvailable() {
        return getInput().getArgument() != null;
    }

    @Override
    public ExpressionNode createCache() {
        return getInput();
    }
}
