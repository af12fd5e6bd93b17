package com.lib;

public final class EqualityFunction extends ComparisonOperation {
    // Returns 0 when the named value passes the range check, otherwise -1.
    @Override
    public int compare(ExpressionSimplifier ctx, Expression e, DataRow externalDataRow) {
        final Expression expr = externalDataRow.findByName(Expression.decodeText("")).value;
        if (NumberComparator.isWithinRange(expr, NumericEngine.TWO, NumberComparator.getLimit())) return 0;
        return -1;
    }
}
