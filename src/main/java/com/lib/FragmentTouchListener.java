/*
 * Touch handler that consumes the press and opens the fragment's value editor when the finger
 * lifts; action 0 is ACTION_DOWN and 1 is ACTION_UP, and every other action returns false.
 */
package com.lib;

import android.view.MotionEvent;
import android.view.View;

public final class FragmentTouchListener implements View.OnTouchListener {
    public final ConversionFragment fragment;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            return true;
        }
        if (motionEvent.getAction() == 1) {
            ConversionFragment.startValueEditFrom(this.fragment);
            return true;
        }
        return false;
    }

    public FragmentTouchListener(ConversionFragment ConversionFragment) {
        this.fragment = ConversionFragment;
    }
}
