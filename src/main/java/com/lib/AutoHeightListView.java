/*
 * ListView whose measuring depends on wrapHeight: when true it measures as usual; when false it
 * measures against a very tall bound and stores the result as its layout height, so the list grows
 * to fit its rows. setWrapHeight also shows or hides the vertical scroll bar to match.
 */
package com.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AutoHeightListView extends ListView {
    public boolean wrapHeight = true;

    public AutoHeightListView(Context context) {
        super(context);
    }

    public AutoHeightListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AutoHeightListView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public boolean getWrapHeight() {
        return wrapHeight;
    }

    public void setWrapHeight(boolean enabled) {
        wrapHeight = enabled;
        setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getWrapHeight()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Measure with an effectively unlimited height so every row is laid out.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE));
        getLayoutParams().height = getMeasuredHeight();
    }
}
