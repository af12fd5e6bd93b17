package com.lib;

public final class EqualityFunction extends ComparisonOperation {
    // Returns 0 when the named value passes the range check, otherwise -1.
    @Override
    public int compare(EvalContext ctx, Expression e, DataRow externalDataRow) {
        final Expression expr = externalDataRow.findByName(Expression.decodeText("")).value;
        if (NumberComparator.isWithinRange(expr, DecimalMath.TWO, NumberComparator.getLimit())) return 0;
        return -1;
    }
}
