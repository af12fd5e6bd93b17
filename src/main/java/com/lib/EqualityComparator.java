/*
 * Returns 0 when the simplified value of one looked-up entry matches that entry's unsimplified
 * value under EQUAL, otherwise -1.
 */
package com.lib;


public final class EqualityComparator extends ComparisonOperation {
    @Override
    public int compare(ExpressionSimplifier simplifier, Expression context, DataRow entries) {
        Expression left = entries.findByName("").value;
        return simplifier.abs3(left).matchesComparison(left, Expression.ComparisonType.EQUAL) ? 0 : -1;
    }
}
