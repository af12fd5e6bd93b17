package com.lib;

/**
 * Task that updates the owner view and passes the history flag to its handler.
 */
public final class OwnerUpdateTask implements Runnable {
    public final CalcView owner;

    public final boolean historyVisible;

    public OwnerUpdateTask(CalcView owner, boolean historyVisible) {
        this.owner = owner;
        this.historyVisible = historyVisible;
    }

    @Override
    public void run() {
        CalcView.stateOf(owner);

        synchronized (CalculatorEngine.LOCK) {
            CalcView.setMeasuring(owner, false);

            if (CalcView.displayOf(owner) != null) {
                CalcView.displayOf(owner).updateHistory(historyVisible);
            }
        }
    }
}
