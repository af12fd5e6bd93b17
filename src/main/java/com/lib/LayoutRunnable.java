package com.lib;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets the margins of a child view; posted to its parent so that the child already has its
 * layout parameters.
 */
public final class LayoutRunnable implements Runnable {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final View childView;
    private final View parentView;

    public LayoutRunnable(int left, int top, int right, int bottom, View childView, View parentView) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.childView = childView;
        this.parentView = parentView;
    }

    @Override
    public void run() {
        // The child's layout parameters must be MarginLayoutParams, or the cast fails.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) childView.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        childView.setLayoutParams(params);
        // setLayoutParams alone applies the margins to the child; the parent is asked to lay out
        // again so that its other children move too.
        parentView.requestLayout();
    }
}
