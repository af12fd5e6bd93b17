/*
 * A final Error subclass with no message or cause; its only public constructor takes a
 * ScheduledRefresh.
 */
package com.lib;

final public class CalculatorFatalError extends Error {
    private static final long serialVersionUID = 352725556192340111L;

    private CalculatorFatalError() {
    }

    public CalculatorFatalError(ScheduledRefresh refresh) {
        this();
    }
}
