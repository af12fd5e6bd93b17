/*
 * Touch listener that runs the owning button's action when a touch ends (action 1,
 * MotionEvent.ACTION_UP) and returns false so the view still handles the event.
 */
package com.lib;

import android.view.MotionEvent;
import android.view.View;

public final class ReleaseTouchListener implements View.OnTouchListener {
    public final RoundedDotsButton owner;

    public ReleaseTouchListener(RoundedDotsButton button) {
        owner = button;
    }

    @Override
    public boolean onTouch(View object, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == 1) {
            owner.performAction();
        }
        return false;
    }
}
