package com.lib;

public final class OperandHolder {

	public final ExpressionSimplifier context;

    public ExpressionNode operandValue;
    public ExpressionNode resultValue;

	public OperandHolder(ExpressionSimplifier owner)
	{
		context = owner;
	}

}
