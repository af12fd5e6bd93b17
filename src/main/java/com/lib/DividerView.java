/*
 * Draws a horizontal bar that fills the full measured width and is one dp times a scale factor
 * tall, with padding added above and below. Its color comes either from a color resource or, after
 * setColor, from a raw color value.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class DividerView extends View {
    private int colorResId = android.R.color.darker_gray;
    private int fallbackColor = android.R.color.darker_gray;
    private float scale = 1.0f;

    public DividerView(Context context) {
        super(context);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DividerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height example: if dpToPx(1) gives 3 and scale is 2, with 4 px padding top and bottom,
        // the height is 6 + 8 = 14. A fractional sum is truncated by the int cast.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (UiUtils.dpToPx(1.0f) * this.scale + getPaddingTop() + getPaddingBottom()));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A resource id of -1 selects the raw color. setColor stores -1 here, and setColorResId
        // switches drawing back to resource lookup.
        int color = this.colorResId != -1 ? getResources().getColor(this.colorResId) : this.fallbackColor;
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0.0f, (float) getPaddingTop(), (float) getWidth(), (float) (getHeight() - getPaddingBottom()), paint);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return this.scale;
    }

    public void setColor(int hex) {
        this.colorResId = -1;
        this.fallbackColor = hex;
    }

    public void setColorResId(int colorResId) {
        this.colorResId = colorResId;
    }

    public int getColor2() {
        return this.fallbackColor;
    }

    public int getColorResId() {
        return this.colorResId;
    }
}
