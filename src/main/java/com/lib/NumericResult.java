package com.lib;

import java.math.BigDecimal;

public final class NumericResult {

    public final EvalContext context;
    public BigDecimal upper;
    public BigDecimal lower;

    private NumericResult(EvalContext context) {
        this.context = context;
    }
}
