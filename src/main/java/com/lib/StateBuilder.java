/*
 * Pairs a fixed ExpressionSimplifier with two mutable expression slots, primaryEngine and
 * secondaryEngine, which start null for the caller to fill.
 */
package com.lib;

public final class StateBuilder {
    public final ExpressionSimplifier source;
    public Expression primaryEngine;
    public Expression secondaryEngine;

    private StateBuilder(ExpressionSimplifier evalContext) {
        source = evalContext;
    }

    // The form ExpressionSimplifier calls: new StateBuilder(this, null).
    StateBuilder(ExpressionSimplifier evalContext, Object unused) {
        this(evalContext);
    }

}
