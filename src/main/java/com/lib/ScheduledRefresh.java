/*
 * When run, pushes a RESULT event to the presenter and then schedules an OwnerRunnable wrapping
 * this instance on the same executor 3000 ms later; the controller is held alongside the presenter
 * and executor.
 */
package com.lib;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ScheduledRefresh implements Runnable {
    public final Presenter callback;
    public final CalculationTask controller;
    public final ScheduledThreadPoolExecutor executor;

    @Override
    public void run() {
        this.callback.setResult(CalculatorEvent.RESULT);
        // Scheduling happens only after setResult returns, so the 3000 ms delay starts then; a
        // shut-down executor makes schedule throw RejectedExecutionException under its default
        // rejection policy.
        this.executor.schedule(new OwnerRunnable(this), 3000L,
                TimeUnit.MILLISECONDS);
    }

    public ScheduledRefresh(final CalculationTask controller, final Presenter callback,
                            final ScheduledThreadPoolExecutor executor) {
        this.controller = controller;
        this.callback = callback;
        this.executor = executor;
    }
}
