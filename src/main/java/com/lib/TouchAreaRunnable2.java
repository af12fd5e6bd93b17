/*
 * Runnable that extends the layout's touch area from the zoom seek bar's current x to the far
 * right and bottom, routing touches there to the layout itself.
 */
package com.lib;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.widget.LinearLayout;

public final class TouchAreaRunnable2 implements Runnable {
    public final CheckPanel owner;
    public final LinearLayout layout;

    @Override
    public void run() {
        this.layout.setTouchDelegate(new TouchDelegate(new Rect((int) CheckPanel.getZoomSeekBar(this.owner).getX(), 0, Integer.MAX_VALUE, Integer.MAX_VALUE), this.layout));
    }

    public TouchAreaRunnable2(CheckPanel checkPanel, LinearLayout linearLayout) {
        this.owner = checkPanel;
        this.layout = linearLayout;
    }
}
