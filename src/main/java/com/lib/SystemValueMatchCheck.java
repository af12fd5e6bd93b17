package com.lib;

public final class SystemValueMatchCheck extends ComparisonOperation {
    @Override
    public int compare(EvalContext ctx, Expression arg, DataRow data) {
        final String varName = Expression.decodeText("");
        VectorData system = data.findByName(varName);
        return NumberComparator.areTheValuesEqual(system.value, DecimalMath.TWO, NumberComparator.getLimit()) ? 0 : -1;
    }
}
