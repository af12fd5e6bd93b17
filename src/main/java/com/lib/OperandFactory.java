/*
 * Holds the owning ExpressionSimplifier and two mutable expression slots, a left and a right
 * value, for callers to fill in.
 */
package com.lib;

public final class OperandFactory {

	public final ExpressionSimplifier context;

    public Expression leftValue;
    public Expression rightValue;

	private OperandFactory(ExpressionSimplifier engine) {
		context = engine;
	}

	// The form ExpressionSimplifier calls: new OperandFactory(this, null).
	OperandFactory(ExpressionSimplifier engine, Object unused) {
		this(engine);
	}


}
