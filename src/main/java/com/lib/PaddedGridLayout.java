/*
 * A GridLayout whose padding is recomputed from paddingRect at the start of every measure pass.
 * The left and right edges are scaled by UiUtils' width scale and the top and bottom by its height
 * scale, both chosen by useDp. With no paddingRect, the current padding is kept.
 */
package com.lib;

import android.content.Context;
import android.graphics.RectF;
import android.support.v7.widget.GridLayout;

public class PaddedGridLayout extends GridLayout {
    public RectF paddingRect;
    private boolean useDp;

    @Override
    public void onMeasure(int i, int i2) {
        if (this.paddingRect != null) {
            float widthScale = UiUtils.getWidthScale(this.useDp);
            float heightScale = UiUtils.getHeightScale(this.useDp);
            // The int casts truncate: an edge of 10 at scale 1.25 gives 12.
            setPadding((int) (this.paddingRect.left * widthScale), (int) (this.paddingRect.top * heightScale),
                    (int) (this.paddingRect.right * widthScale), (int) (this.paddingRect.bottom * heightScale));
        }
        super.onMeasure(i, i2);
    }

    public void setUseDp(boolean useDp) {
        this.useDp = useDp;
    }

    public PaddedGridLayout(Context context, boolean useDp) {
        super(context);
        this.useDp = useDp;
    }

    public boolean isUseDp() {
        return this.useDp;
    }

    public void setPaddingRect(RectF rectF) {
        this.paddingRect = rectF;
    }

    public void setInsets(RectF rectF) {
        setPaddingRect(rectF);
    }
}
