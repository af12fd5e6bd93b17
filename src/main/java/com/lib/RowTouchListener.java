/*
 * A touch filter tied to a dialog and a row index; any event runs that row's entry on the dialog
 * and is reported as consumed.
 */
package com.lib;

import android.view.MotionEvent;

public final class RowTouchListener
        implements TouchFilter {

    public final ResultOptionsDialog owner;

    /**
     * Fixed at construction, this tells executeEntryOf which entry to run.
     */
    public final int index;

    public RowTouchListener(ResultOptionsDialog owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public boolean accept(MotionEvent event) {
        ResultOptionsDialog.executeEntryOf(owner, index);
        return true;
    }

}
