package com.lib;

/**
 * Delivers a {@link CalculatorEvent} to the controller's display while
 * holding the engine lock.
 */
public final class SyncedTask implements Runnable {

    public final CalculatorView2 controller;
    public final CalculatorEvent task;

    @Override
    public void run() {
        CalculatorView2.stateOf(controller);
        synchronized (CalculatorEngine.LOCK) {
            CalculatorView2.setPendingFlag(controller,
                    false);
            CalculatorEvent event = task;
            CalculatorView2.displayOf(controller).setResult(event);
        }
    }

    public SyncedTask(CalculatorView2 controller, CalculatorEvent task) {
        this.controller = controller;
        this.task = task;
    }
}
