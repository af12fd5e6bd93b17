/*
 * A processor that carries a factor list supplied by its creator and produces no cache or result
 * of its own, offering only CONFIRM.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;

import java.util.List;

public final class FactorListCommand extends ExpressionProcessor2 {

    private List factors;

    public FactorListCommand(Expression input, NBase base, List list) {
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
    public Expression computeResult() {
        return null;
    }

    @Override
    public ResultKind getType() {
        return ResultKind.FACTOR_LIST;
    }

    @Override
    public boolean isAvailable() {
        // Available only when all four checks hold: the current key layout has fixed height, the
        // status bar setting is on, the input has an argument, and
        // IterationExpression.repeatCountOf gives more than 1. The first failing check returns
        // false at once.
        if (!KeyLayout.forLayout(ConstantMemory.getInstance().getLayout(), false).isFixedHeight()) {
            return false;
        }
        if (!ConstantMemory.getInstance().isStatusBar()) {
            return false;
        }
        if (getInput().getArgument() == null) {
            return false;
        }
        return IterationExpression.repeatCountOf(getInput()) > 1;
    }

    @Override
    public Expression createCache() {
        return null;
    }
}
