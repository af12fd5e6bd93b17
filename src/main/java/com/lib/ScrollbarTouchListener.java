/*
 * On each touch, enables the container's vertical scrollbar when the scroll view is shorter than
 * its first child's height plus 2, for example 500 against 499. It never disables the scrollbar,
 * and returning false leaves the touch to normal handling.
 */
package com.lib;

import android.view.MotionEvent;
import android.view.View;

public final class ScrollbarTouchListener implements View.OnTouchListener {
    public final ContainerView container;



    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(ContainerView.scrollViewOf(this.container).getHeight() < ContainerView.scrollViewOf(this.container).getChildAt(0).getHeight() + 2) {
            ContainerView.scrollViewOf(this.container).setVerticalScrollBarEnabled(true);
        }

        return false;
    }

    public ScrollbarTouchListener(ContainerView container) {
        this.container = container;
    }
}
