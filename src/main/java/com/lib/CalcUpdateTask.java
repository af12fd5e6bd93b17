package com.lib;

public final class CalcUpdateTask implements Runnable {
    public final CalculatorView2 owner;

    public CalcUpdateTask(CalculatorView2 view) {
        this.owner = view;
    }

    @Override
    public void run() {
        // This only obtains the state and the result is discarded. The clearing of the pending
        // flag and the list update both run under the engine lock.
        CalculatorView2.stateOf(this.owner);
        synchronized (CalculatorEngine.LOCK) {
            CalculatorView2.setRedrawPending(this.owner, false);
            if (CalculatorView2.displayOf(this.owner) != null) {
                CalculatorView2.displayOf(this.owner).updateListItems();
            }
        }
    }
}
