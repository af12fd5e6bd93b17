/*
 * LinearLayout that paints a full-width bar inside its bottom padding in linePaint's colour, grey
 * by default; lineOffset sets the bar's thickness.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

public final class UnderlineLayout extends LinearLayout {
    private float lineOffset;
    public Paint linePaint;

    // Draws a line of lineOffset thickness centred in the bottom padding.
    @Override
    public void onDraw(final Canvas canvas) {
        // With a height of 100, bottom padding of 10 and lineOffset of 4, the padding starts at 90
        // and the bar runs from 93 to 97. A lineOffset below 1 still draws a 1px bar because of
        // the max, and zero padding draws nothing.
        if (this.getPaddingBottom() > 0) {
            final float n = this.getHeight() - this.getPaddingBottom();
            final float lineOffset = this.getHeight() - n;
            final float n2 = n + (lineOffset - this.lineOffset) / 2.0f;
            canvas.drawRect(0.0f, n2, this.getWidth(),
                    Math.max(n2 + this.lineOffset, 1.0f + n2), this.linePaint);
        }
    }

    public UnderlineLayout(final Context context) {
        super(context);
        // LinearLayout skips onDraw by default; without setWillNotDraw(false), the bar would never
        // be drawn.
        this.setWillNotDraw(false);
        (this.linePaint = new Paint()).setColor(AppConstants.COLOR_GREY_160);
    }

    public float getLineOffset() {
        return this.lineOffset;
    }

    public void setLineOffset(final float lineOffset) {
        this.lineOffset = lineOffset;
    }
}
