/*
 * A touch listener that returns true for every event, so each touch is reported as handled and
 * goes no further.
 */
package com.lib;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {
    public final MemoryListView2 owner;

    public TouchConsumer(MemoryListView2 listView) {
        this.owner = listView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
