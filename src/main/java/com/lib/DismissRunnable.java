/*
 * Hands its stored index to the predicate's test and then dismisses the stored dialog, so the
 * predicate always runs before the dialog closes.
 */
package com.lib;

public final class DismissRunnable
implements Runnable {
    public final PopupDialog dialog;
    public final IndexPredicate target;
    public final int index;

    @Override
    public void run() {
        this.target.test(this.index);
        this.dialog.dismiss();
    }

    public DismissRunnable(PopupDialog popupDialog, IndexPredicate indexPredicate, int n) {
        this.dialog = popupDialog;
        this.target = indexPredicate;
        this.index = n;
    }
}
