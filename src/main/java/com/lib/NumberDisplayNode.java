package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

public final class NumberDisplayNode extends ExpressionBase {

	@Override
	public boolean isAvailable()
	{
		ExpressionNode input = getInput();
		if(input.getArgument() == null)
		{
			return false;
		}
		ExpressionNode expressionnode = getCache();
		if(CommandFactory.containsVariable(expressionnode))
		{
			return false;
		}
		if(CommandFactory.containsNegative(expressionnode))
		{
			return true;
		} else
		{
			if(CommandFactory.containsNegative(input))
				return true;
			return displayMode == NumberDisplayMode.F;
		}
	}

	@Override
	public ExpressionNode computeResult()
	{
		ExpressionProcessor expressionprocessor = new ExpressionProcessor(CalculatorEngine.getInstance());
		expressionprocessor.setDisplayMode(NumberDisplayMode.G);
		expressionprocessor.setFseMode(NumberFSEMode.F);
		return expressionprocessor.evaluate(getCache());
	}

	@Override
	public ExpressionNode createCache()
	{
		return simplify(getInput().getArgument());
	}

	@Override
	public Action[] getActions()
	{
		return (new Action[] {
			Action.DEFAULT
		});
	}

	@Override
	public ResultKind getType()
	{
		return ResultKind.NUMBER;
	}

	private NumberDisplayMode displayMode;

    public NumberDisplayNode(ExpressionNode cache, NBase base, NumberDisplayMode displayMode)
    {
        super(cache, base);
        this.displayMode = displayMode;
    }
}
