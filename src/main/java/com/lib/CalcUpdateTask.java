/*
 * While holding CalculatorEngine.LOCK, clears the owner's redraw-pending flag and, when the owner
 * has a display, refreshes that display's list items.
 */
package com.lib;

public final class CalcUpdateTask implements Runnable {
    public final CalcView owner;

    public CalcUpdateTask(CalcView view) {
        this.owner = view;
    }

    @Override
    public void run() {
        CalcView.stateOf(this.owner);
        synchronized (CalculatorEngine.LOCK) {
            CalcView.setRedrawPending(this.owner, false);
            if (CalcView.displayOf(this.owner) != null) {
                CalcView.displayOf(this.owner).updateListItems();
            }
        }
    }
}
