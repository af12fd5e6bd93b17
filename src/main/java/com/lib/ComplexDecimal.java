/*
 * Mutable pair of BigDecimal real and imaginary parts tied to an ExpressionSimplifier; the public
 * constructor ignores its second argument, and both parts start null.
 */
package com.lib;

import java.math.BigDecimal;

public final class ComplexDecimal {
    public final ExpressionSimplifier context;
    public BigDecimal imagPart;
    public BigDecimal realPart;

    private ComplexDecimal(ExpressionSimplifier simplifier) {
        this.context = simplifier;
    }

    public ComplexDecimal(ExpressionSimplifier simplifier, CalculatorCommandOrdinalMap calculatorCommandSwitchMap) {
        this(simplifier);
    }
}
