/*
 * Runnable that, when run, sets its ScheduledRefresh's callback result to CalculatorEvent.REFRESH.
 */
package com.lib;

public final class OwnerRunnable implements Runnable {

    public final ScheduledRefresh owner;

    public OwnerRunnable(ScheduledRefresh scheduledRefresh) {
        this.owner = scheduledRefresh;
    }

    @Override
    public void run() {
        owner.callback.setResult(CalculatorEvent.REFRESH);
    }
}
