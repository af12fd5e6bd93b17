package com.lib;

import android.view.MotionEvent;

public final class RowTouchListener
        implements TouchFilter {

    public final SelectionHandler owner;

    public final int index;

    public RowTouchListener(SelectionHandler owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public boolean accept(MotionEvent event) {
        SelectionHandler.executeEntryOf(owner, index);
        return true;
    }

}
