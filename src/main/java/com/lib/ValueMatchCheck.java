package com.lib;

public final class ValueMatchCheck extends ComparisonOperation {
    @Override
    public int compare(EvalContext ctx, Expression arg, DataRow data) {
        final String varName = StringResolverB.decodeString((Object) "");
        VectorData vals = data.findByName(varName);
        return NumberComparator.areTheValuesEqual(vals.value, DecimalMath.TWO, NumberComparator.getLimit()) ? 0 : -1;
    }
}
