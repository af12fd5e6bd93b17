package com.lib;

/**
 * Delivers a {@link CalculatorEvent} to the controller's display while
 * holding the engine lock.
 */
public final class SyncedTask implements Runnable {

    public final CalcView controller;
    public final CalculatorEvent task;

    @Override
    public void run() {
        CalcView.stateOf(controller);
        synchronized (CalculatorEngine.LOCK) {
            CalcView.setPendingFlag(controller,
                    false);
            CalculatorEvent event = task;
            CalcView.displayOf(controller).updateDisplay(event);
        }
    }

    public SyncedTask(CalcView controller, CalculatorEvent task) {
        this.controller = controller;
        this.task = task;
    }
}
