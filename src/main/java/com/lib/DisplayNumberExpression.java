/*
 * Display-mode result that starts in degree-minute-second mode and offers insert, copy and extra
 * actions. It is available only in decimal base, when the input has an argument, a cache and a
 * result exist, the cache contains no imaginary part, and the input contains a constant.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;

public class DisplayNumberExpression
extends DisplayModeExpression {
    @Override
    public boolean isAvailable() {
        // Each check returns false as soon as it fails; when every earlier check passes, the
        // constant test alone decides.
        if (this.getBase() != NBase.DEC) {
            return false;
        }
        Expression input = this.getInput();
        if (input.getArgument() == null) {
            return false;
        }
        Expression expression = this.getCache();
        if (expression == null) {
            return false;
        }
        if (CommandFactory.containsImaginary(expression)) {
            return false;
        }
        if (this.getResult() == null) {
            return false;
        }
        return CommandFactory.containsConstant(input);
    }

    @Override
    public ResultKind getType() {
        return ResultKind.DISPLAY_NUMBER;
    }

    @Override
    public ActionType[] getActions() {
        return new ActionType[]{ActionType.INSERT, ActionType.COPY, ActionType.EXTRA};
    }

    public DisplayNumberExpression(Expression expressionNode, NBase nBase) {
        super(expressionNode, nBase);
        this.displayMode = NumberDisplayMode.DEG_MIN_SEC;
    }
}
