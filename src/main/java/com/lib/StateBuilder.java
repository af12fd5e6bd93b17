package com.lib;

public final class StateBuilder {
    public final EvalContext source;
    public Expression primaryEngine;
    public Expression secondaryEngine;

    private StateBuilder(EvalContext evalContext) {
        source = evalContext;
    }

}
