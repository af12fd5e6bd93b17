/*
 * A touch filter that starts value editing on its ConversionFragment for any event and reports the
 * event as consumed.
 */
package com.lib;

import android.view.MotionEvent;

public final class HandlerTouchListener
        implements TouchFilter {

    public final ConversionFragment target;

    @Override
    public boolean accept(MotionEvent event) {
        ConversionFragment.startValueEditFrom(target);
        return true;
    }

    public HandlerTouchListener(ConversionFragment target) {
        this.target = target;
    }

}
