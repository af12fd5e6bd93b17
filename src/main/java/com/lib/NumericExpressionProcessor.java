/*
 * Offers the input's result in mixed-fraction display mode, which the constructor sets, with
 * insert, copy and extra actions.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;

public final class NumericExpressionProcessor extends DisplayModeExpression {

	@Override
	public boolean isAvailable() {
		// Available only in decimal base, with an argument and no flagged node, and when the
		// result evaluates without a CalculatorException to a mixed or improper fraction.
		if (getBase() != NBase.DEC) {
			return false;
		} else if (getInput().getArgument() == null) {
			return false;
		} else if (CommandFactory.containsFlaggedNode(getInput())) {
			return false;
		}
		Expression res;
		try {
			res = getResult();
		} catch (CalculatorException e) {
			return false;
		}
		return CommandFactory.isMixedFraction(res) || CommandFactory.isImproperFraction(res);
	}

	@Override
	public ActionType[] getActions() {
		return new ActionType[] {ActionType.INSERT, ActionType.COPY, ActionType.EXTRA};
	}
	
	@Override
	public ResultKind getType() {
		return ResultKind.NUMERIC_DISPLAY;
	}

	public NumericExpressionProcessor(Expression expression, NBase base) {
		super(expression, base);
		displayMode = NumberDisplayMode.MIXED_FRACTION;
	}

}
