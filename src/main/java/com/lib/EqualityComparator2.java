package com.lib;

import com.calculator.fx570es.casiocalculator.model.expression.AbstractNode;

public final class EqualityComparator2 extends ComparisonOperation {

	@Override
	public int compare(EvalContext ec, Expression expression, DataRow row) {
		final Expression right = row.findByName("").expression;
		final Expression left = ec.evaluate(right);

		return left.matchesComparison(right, AbstractNode.ComparisonType.EQUAL) ? 0 : -1;
	}
}
