/*
 * Measures an empty slot as one digit wide and one text line high, with the baseline at the
 * ascent. It is drawn as an outline rectangle inset by a tenth of its width and height.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** An empty argument slot of an expression, drawn as an outlined box the size of a digit. */
public final class LayoutBox extends DisplayElement {

    private static final float INSET = 0.1f;

    public LayoutBox(CalcViewState calcViewState) {
        super(calcViewState);
    }

    @Override
    public void layoutContent() {
        updatePaint();
        size.x = paint.measureText("0");
        size.y = -paint.ascent() + paint.descent();
        baseline = -paint.ascent();
    }

    @Override
    public void drawContent(Canvas canvas, String colorKey) {
        Paint outline = new Paint(paint);
        outline.setStyle(Paint.Style.STROKE);
        // The stroke is 8% of the width but never under 1 pixel; a box 20 px wide gets a 1.6 px
        // stroke.
        outline.setStrokeWidth(Math.max(1.0f, size.x * 0.08f));
        outline.setColor(resolveColor(colorKey));
        float insetX = size.x * INSET;
        float insetY = size.y * INSET;
        canvas.drawRect(new RectF(insetX, insetY, size.x - insetX, size.y - insetY), outline);
    }
}
