/*
 * Lays out up to three child elements in a column, each centered on the widest, with a gap between
 * rows. The middle row's baseline becomes this element's baseline. The setters attach the new
 * child to this element and detach the one it replaces.
 */
package com.lib;

import android.graphics.Canvas;

/** Three expressions stacked over each other, the middle one on the baseline. */
public final class ExpressionText extends DisplayElement {

    /**
     * Fraction of the text height left between rows.
     */
    private static final float ROW_GAP = 0.15f;

    private DisplayElement upper;
    private DisplayElement middle;
    private DisplayElement lower;

    public ExpressionText(CalcViewState calcViewState) {
        super(calcViewState);
    }

    public DisplayElement getUpper() {
        return upper;
    }

    public DisplayElement getMiddle() {
        return middle;
    }

    public DisplayElement getLower() {
        return lower;
    }

    public void setUpper(DisplayElement node) {
        upper = attach(upper, node);
    }

    public void setMiddle(DisplayElement node) {
        middle = attach(middle, node);
    }

    public void setLower(DisplayElement node) {
        lower = attach(lower, node);
    }

    /**
     * The old child's parent is cleared before the new one is attached, so a replaced element no
     * longer points back here; passing null empties the row.
     */
    private DisplayElement attach(DisplayElement old, DisplayElement node) {
        if (old != null) {
            old.setParent((DisplayElement) null);
        }
        if (node != null) {
            node.setParent(this);
        }
        return node;
    }

    @Override
    public void layoutContent() {
        updatePaint();
        // With an ascent of -20 and a descent of 5, the text height is 25 and the gap is 3.75.
        float gap = (-paint.ascent() + paint.descent()) * ROW_GAP;
        float width = 0.0f;
        DisplayElement[] rows = {upper, middle, lower};
        // Every row is measured first, because the centering in the second pass needs the final
        // width.
        for (DisplayElement row : rows) {
            if (row != null) {
                row.setScale(getScale());
                row.layoutContent();
                width = Math.max(width, row.getSize().x);
            }
        }
        float y = 0.0f;
        // Used as the baseline when there is no middle row.
        baseline = -paint.ascent();
        for (DisplayElement row : rows) {
            if (row == null) {
                continue;
            }
            row.setPosition((width - row.getSize().x) / 2, y);
            if (row == middle) {
                baseline = y + row.getBaseline();
            }
            y += row.getSize().y + gap;
        }
        size.x = width;
        // The gap after the last row is taken back off; with no rows, y stays 0 and the height is
        // clamped to 0.
        size.y = Math.max(0.0f, y - gap);
    }

    @Override
    public void drawContent(Canvas canvas, String colorKey) {
        // The colour is resolved once for this element and all three rows are drawn in it.
        String color = filterText(colorKey, isActive(false), false);
        if (upper != null) {
            drawChild(canvas, upper, color);
        }
        if (middle != null) {
            drawChild(canvas, middle, color);
        }
        if (lower != null) {
            drawChild(canvas, lower, color);
        }
    }
}
