/*
 * Evaluates a row value and returns 0 when the result equals that same value, otherwise -1.
 */
package com.lib;


public final class EqualityComparator2 extends ComparisonOperation {

	@Override
	public int compare(ExpressionSimplifier ec, Expression expression, DataRow row) {
		final Expression right = row.findByName("").value;
		final Expression left = ec.evaluate(right);

		return left.matchesComparison(right, Expression.ComparisonType.EQUAL) ? 0 : -1;
	}
}
