/*
 * Reads two named values from a DataRow and applies abs3 to each. It returns -1 when the first
 * result matches the second under comparison type k, and 0 otherwise.
 */
package com.lib;


public final class NodeComparator extends ComparatorBase {

    @Override
    public int compare(ExpressionSimplifier simplifier, Expression node1, DataRow input) {
        Expression node2Arg = input.findByName("").value;
        Expression node3Arg = input.findByName(SystemInfo.decodeString("")).value;
        return simplifier.abs3(node2Arg).matchesComparison(simplifier.abs3(node3Arg), Expression.ComparisonType.k) ? -1: 0;
    }

    public NodeComparator() {
    }
}
