/*
 * Runnable that calls activateInput on the held ValueEditFragment each time it runs, so activating
 * input can wait until it is run.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.view.valueEdit.ValueEditActivity;

public final class ValueEditRunnable implements Runnable {
    public final ValueEditActivity activity;
    public final ValueEditFragment owner;

    public ValueEditRunnable(ValueEditActivity activity, ValueEditFragment owner) {
        this.activity = activity;
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activateInput();
    }
}
