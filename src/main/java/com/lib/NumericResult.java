/*
 * Holds upper and lower BigDecimal bounds, which start null and stay public and mutable, alongside
 * the given ExpressionSimplifier.
 */
package com.lib;

import java.math.BigDecimal;

public final class NumericResult {

    public final ExpressionSimplifier context;
    public BigDecimal upper;
    public BigDecimal lower;

    private NumericResult(ExpressionSimplifier context) {
        this.context = context;
    }

    // The form ExpressionSimplifier calls: new NumericResult(this, null).
    NumericResult(ExpressionSimplifier context, Object unused) {
        this(context);
    }
}
