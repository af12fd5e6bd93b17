/*
 * Pairs an owning ExpressionSimplifier with mutable operand and result expression fields.
 */
package com.lib;

public final class OperandHolder {

	public final ExpressionSimplifier context;

    public Expression operandValue;
    public Expression resultValue;

	public OperandHolder(ExpressionSimplifier owner)
	{
		context = owner;
	}

}
