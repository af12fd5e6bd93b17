/*
 * A popup dialog that passes any touch to the base handler, then closes, always reporting the
 * event as handled.
 */
package com.lib;

import android.content.Context;
import android.view.MotionEvent;

public final class TouchDismissPopup extends PopupDialog {

    public TouchDismissPopup(final Context context) {
        super(context, null);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        super.onTouchEvent(event);
        dismiss();
        return true;
    }

}
