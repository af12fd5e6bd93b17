package com.lib;

public final class OperandFactory {

	public final ExpressionSimplifier context;

    public ExpressionNode leftValue;
    public ExpressionNode rightValue;

	private OperandFactory(ExpressionSimplifier engine) {
		context = engine;
	}


}
