/*
 * LinearLayout that paints into its bottom padding. When the padding is above zero, onDraw asks
 * the fragment chosen by dividerVisible to draw across that strip and passes shadowVisible along.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;

public final class PaddedLinearLayout extends LinearLayout {
    private boolean dividerVisible;
    private boolean shadowVisible;

    public boolean isDividerVisible()
    {
        return dividerVisible;
    }

    public boolean isShadowVisible()
    {
        return shadowVisible;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if(getPaddingBottom() > 0)
            UiUtils.findFragment(UiUtils.getOptionalKey(isDividerVisible())).drawItem(canvas, getWidth(), getHeight() - getPaddingBottom(), getHeight(), shadowVisible);
    }

    /**
     * The setters do not invalidate the view, so a change shows on the next redraw.
     */
    public void setDividerVisible(boolean flag)
    {
        dividerVisible = flag;
    }

    public void setShadowVisible(boolean flag)
    {
        shadowVisible = flag;
    }

    public PaddedLinearLayout(Context context)
    {
        super(context);
        // Needed because LinearLayout skips onDraw by default.
        setWillNotDraw(false);
    }
}
