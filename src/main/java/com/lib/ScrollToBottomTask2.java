package com.lib;

import android.view.View;

/**
 * Scrolls the view to the bottom and gives focus back to the view that had it.
 */
public final class ScrollToBottomTask2 implements Runnable {

    public final SmoothScrollView scrollView;

    @Override
    public void run() {
        View focused = UiUtils.getCurrentActivity().getCurrentFocus();
        scrollView.fullScroll(View.FOCUS_DOWN);
        if (focused != null) {
            focused.requestFocus();
        }
    }

    public ScrollToBottomTask2(SmoothScrollView scrollView) {
        this.scrollView = scrollView;
    }
}
