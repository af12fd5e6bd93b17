/*
 * Consumes a touch-down (action 0, MotionEvent.ACTION_DOWN) that lands inside the tip overlay's
 * bounds once more than 1000 ms have passed since the overlay's start time. In that case it
 * dismisses the overlay's dialog and logs the event. Any other touch returns false and is passed
 * on.
 */
package com.lib;

import android.view.MotionEvent;
import android.view.View;

public final class OutsideTouchListener implements View.OnTouchListener {
    public final TipOverlayView popup;

    public OutsideTouchListener(TipOverlayView tipOverlayView) {
        this.popup = tipOverlayView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0 && System.currentTimeMillis() > TipOverlayView.getStartTime(this.popup) + 1000L && TipOverlayView.getBounds(this.popup) != null && TipOverlayView.getBounds(this.popup).contains(motionEvent.getX(), motionEvent.getY())) {
            TipOverlayView.getDialog(this.popup).dismiss();
            LifecycleLogger.appendText(BuildInfo.decodeString(""));
            return true;
        }
        return false;
    }
}
