/*
 * A single-method callback that accepts or rejects a MotionEvent.
 */
package com.lib;

import android.view.MotionEvent;

public interface TouchFilter {
    boolean accept(MotionEvent motionEvent);
}
