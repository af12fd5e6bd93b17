/*
 * Result node that offers a decimal form of a numeric input. isAvailable decides whether the node
 * applies. createCache simplifies the input's argument, and computeResult evaluates that cached
 * value with decimal display and normal FSE mode, whatever the engine's current settings are.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

public final class NumberDisplayNode extends ExpressionProcessor2 {

	@Override
	public boolean isAvailable()
	{
		// The node is unavailable without an argument or when the simplified value holds a
		// variable. It is available when either the value or the input has an imaginary part, and
		// otherwise only in POLAR display mode.
		Expression input = getInput();
		if(input.getArgument() == null)
		{
			return false;
		}
		Expression expressionnode = getCache();
		if(CommandFactory.containsVariable(expressionnode))
		{
			return false;
		}
		if(CommandFactory.containsImaginary(expressionnode))
		{
			return true;
		} else
		{
			if(CommandFactory.containsImaginary(input))
				return true;
			return displayMode == NumberDisplayMode.POLAR;
		}
	}

	@Override
	public Expression computeResult()
	{
		// Uses a fresh processor so that setting the modes here leaves the engine's own settings
		// untouched.
		ExpressionProcessor expressionprocessor = new ExpressionProcessor(CalculatorEngine.getInstance());
		expressionprocessor.setDisplayMode(NumberDisplayMode.DECIMAL);
		expressionprocessor.setFseMode(NumberFSEMode.NORMAL);
		return expressionprocessor.evaluate(getCache());
	}

	@Override
	public Expression createCache()
	{
		return simplify(getInput().getArgument());
	}

	@Override
	public ActionType[] getActions()
	{
		return (new ActionType[] {
			ActionType.DEFAULT
		});
	}

	@Override
	public ResultKind getType()
	{
		return ResultKind.NUMBER;
	}

	private NumberDisplayMode displayMode;

    public NumberDisplayNode(Expression cache, NBase base, NumberDisplayMode displayMode)
    {
        super(cache, base);
        this.displayMode = displayMode;
    }
}
