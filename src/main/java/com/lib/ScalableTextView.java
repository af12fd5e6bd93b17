package com.lib;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;

/**
 * An {@link AppCompatTextView} whose text size is a base size times a scale factor.
 */
public final class ScalableTextView extends AppCompatTextView {

    private float baseTextSize;
    private boolean scaled;

    /** Sets the base text size and applies it. */
    public void setBaseTextSize(float sp) {
        baseTextSize = sp;
        applyTextSize();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        applyTextSize();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Applies the base text size multiplied by the current height scale. */
    public void applyTextSize() {
        float px = baseTextSize * UiUtils.getHeightScale(scaled);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public ScalableTextView(Context context, boolean doApplyContextScale) {
        super(context);
        this.scaled = doApplyContextScale;
    }
}
