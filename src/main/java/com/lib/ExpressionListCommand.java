/*
 * A processor that uses its input expression unchanged as both cache and result. It offers the
 * EXECUTE and CONFIRM actions and is available only when the input has an argument. getFactorList
 * collects the variables found in that cached expression through CommandFactory.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;

import java.util.List;

public final class ExpressionListCommand extends ExpressionProcessor2 {

    public ExpressionListCommand(Expression input, NBase base) {
        super(input, base);
    }

    public List getFactorList() {
        return CommandFactory.collectVariables(getCache());
    }

    @Override
    public ActionType[] getActions() {
        return new ActionType[]{ActionType.EXECUTE, ActionType.CONFIRM};
    }

    @Override
    public Expression computeResult() {
        return getCache();
    }

    @Override
    public ResultKind getType() {
        return ResultKind.EXPRESSION_LIST;
    }

    @Override
    public boolean isAvailable() {
        return getInput().getArgument() != null;
    }

    @Override
    public Expression createCache() {
        return getInput();
    }
}
