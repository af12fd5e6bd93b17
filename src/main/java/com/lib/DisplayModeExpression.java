/*
 * One alternative result form of an input expression, which re-evaluates the input under a chosen
 * NumberDisplayMode that is EXACT unless changed. createCache supplies the reduced expression, and
 * computeResult evaluates it with that display mode. isAvailable offers the form only for decimal
 * input with an argument whose reduced form is not already a plain number and whose evaluation
 * succeeded.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

public class DisplayModeExpression extends ExpressionProcessor2 {
    public NumberDisplayMode displayMode = NumberDisplayMode.EXACT;

    @Override
    public Expression createCache() {
        CalculatorEngine calculatorEngine = CalculatorEngine.getInstance();
        ExpressionEngine$ReduceMode ReduceMode = calculatorEngine.getReduceMode(displayMode);
        // The engine's last value can be reused only when it was reduced the same way
        if (calculatorEngine.getReduceMode(calculatorEngine.getDisplayMode()) != ReduceMode) {
            // Otherwise the input is reduced here with the reduce mode that this display mode
            // needs.
            Expression firstNode = reduce(getInput(), ReduceMode);
            return firstNode;
        }
        return calculatorEngine.getLastValue();
    }

    @Override
    public boolean isAvailable() {
        // Checks run cheapest first, so this method asks for getCache and getResult only after the
        // base and argument checks pass.
        if (getBase() != NBase.DEC) {
            return false;
        }
        if (getInput().getArgument() == null) {
            return false;
        }
        if (CommandFactory.isNumberNode(getCache())) {
            return false;
        }
        // A null result, which comes from a CalculatorException caught in computeResult, hides the
        // form.
        return getResult() != null;
    }

    public NumberDisplayMode getDisplayMode() {
        return this.displayMode;
    }

    @Override
    public ResultKind getType() {
        return ResultKind.DISPLAY_MODE;
    }

    @Override
    public Expression computeResult() {
        try {
            CalculatorEngine calculatorEngine = CalculatorEngine.getInstance();
            ExpressionSimplifier set = getSettings();
            // Display mode and base come from this object and the calculation mode from the
            // engine's state. FSE mode is fixed at NORMAL.
            ExpressionProcessor opt = new ExpressionProcessor(set, getBase(), displayMode, NumberFSEMode.NORMAL,
                    false, false, false, FractionEditState.NONE, calculatorEngine.getState().getCurrentMode(), false);
            return opt.evaluate(getCache());
        } catch (CalculatorException e) {
            return null;
        }
    }

    public DisplayModeExpression(Expression expressionNode, NBase base) {
        super(expressionNode, base);
    }

    @Override
    public ActionType[] getActions() {
        return new ActionType[]{ActionType.SIMPLIFY, ActionType.EVALUATE, ActionType.FORMAT};
    }

    /** The result in this display mode, which the other forms are compared with. */
    public Expression getComputedExpression() {
        return getResult();
    }

    /**
     * Returns the same value as getComputedExpression.
     */
    public Expression getMatchExpression() {
        return getResult();
    }
}
