/*
 * A view that hosts a FormulaRenderer and sizes itself around it. Measuring sets or clears the
 * renderer's width limit based on the width spec, lays the renderer out, and reports the
 * renderer's total size plus padding. Drawing sets the limit again from the view's actual width
 * and paints the renderer at the top-left padding offset. The content must be set with setContent
 * before the view is measured or drawn.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public final class CanvasView
        extends View {

    /**
     * When true, measuring clears the width limit even under an exact width spec, so the renderer
     * lays out at its own width.
     */
    private boolean fullWidth;

    private FormulaRenderer content;

    @Override
    public void onDraw(Canvas canvas) {
        FormulaRenderer renderer = this.content;
        int width = this.getWidth();
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        // The limit comes from the laid-out width minus horizontal padding; for example, a width
        // of 300 with 16 px padding on each side gives 300 - 16 - 16 = 268.
        renderer.setMaxWidth(width - paddingLeft - paddingRight);
        this.content.draw(canvas, this.getPaddingLeft(), this.getPaddingTop());
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        boolean exactWidth;
        // 1073741824 is MeasureSpec.EXACTLY, and only an exact spec gives a width to wrap against.
        if (MeasureSpec.getMode(widthSpec) == 1073741824) {
            exactWidth = true;
        } else {
            exactWidth = false;
        }

        if (exactWidth && !this.fullWidth) {
            FormulaRenderer renderer = this.content;
            int size = MeasureSpec.getSize(widthSpec);
            int paddingLeft = this.getPaddingLeft();
            int paddingRight = this.getPaddingRight();
            renderer.setMaxWidth(size - paddingLeft - paddingRight);
        } else {
            this.content.clearMaxWidth();
        }

        // Layout has to run after the width limit is set, so that getTotalWidth and getTotalHeight
        // reflect that limit.
        this.content.layout();
        int width;
        if (exactWidth) {
            width = MeasureSpec.getSize(widthSpec);
        } else {
            // Without an exact width, the view takes the renderer's width plus padding, and the
            // int cast drops any fraction.
            width = this.getPaddingLeft() + (int) this.content.getTotalWidth() + this.getPaddingRight();
        }

        int height = this.getPaddingTop() + (int) this.content.getTotalHeight() + this.getPaddingBottom();
        // Both dimensions are reported as exact sizes.
        this.setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, 1073741824), MeasureSpec.makeMeasureSpec(height, 1073741824));
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public FormulaRenderer getContent() {
        return this.content;
    }

    public CanvasView(Context context) {
        super(context);
    }

    public boolean isFullWidth() {
        return this.fullWidth;
    }

    public void setContent(FormulaRenderer content) {
        this.content = content;
    }

}
