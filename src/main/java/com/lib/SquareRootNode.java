/*
 * Lays out and draws a radical: a radicand with an optional smaller index before it, joined by a
 * hand-drawn root sign and a bar. Children are kept in the inherited child list. One child means
 * radicand only; two mean the index at slot 0 and the radicand at slot 1. hasChild records whether
 * the index slot is filled. layoutContent sets the scales, positions, size and baseline that
 * drawContent reads, so layout must run before drawing.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.io.Serializable;

public final class SquareRootNode extends RowBox implements Serializable {
    private static final float LARGE_SCALE = 0.9f;
    private static final float SMALL_SCALE = 0.6f;
    private static final float MINOR_SCALE = 0.4f;
    private static final float HALF_SCALE = 0.5f;
    public static final float LINE_SPACING = 0.1f;
    private static final float STROKE_SCALE = 0.75f;
    private static final float PADDING_SCALE = 2.7f;

    private boolean hasChild;

    public SquareRootNode(CalcViewState calcViewState) {
        super(calcViewState);
    }

    @Override
    public void drawContent(Canvas canvas, String cursorCode) {
        updatePaint();
        String renderedCode = filterText(cursorCode, isActive(true), false);
        Paint paint = withColor(this.paint, renderedCode);
        DisplayElement first = getFirstChild();
        if (first != null) {
            canvas.save();
            canvas.translate(first.getPosition().x, first.getPosition().y);
            first.drawContent(canvas, renderedCode);
            canvas.restore();
        }
        DisplayElement last = getLastChild();
        float height = getChildHeight();
        float em = this.paint.measureText(" ") / 10.0f;
        // em is a tenth of a space's width. The sign starts 3 em left of the index's right edge,
        // or at x = 0 when there is no index, and at the vertical middle of the radicand.
        float radX = first != null ? first.getSize().x - (em * 3.0f) : 0.0f;
        float radY = (last != null ? last.getPosition().y : 0.0f) + (HALF_SCALE * height);
        float scaledSize = getScaledSize();
        float strokeWidth = scaledSize * LARGE_SCALE;
        float barY = strokeWidth / 2.0f;
        // Radical sign: short tick, thick down stroke, long up stroke, then the bar over the radicand
        paint.setStrokeWidth(strokeWidth);
        float x2 = radX + (5.0f * em);
        float y2 = radY - (em * 2.0f);
        canvas.drawLine(radX, radY, x2, y2, paint);
        paint.setStrokeWidth(strokeWidth * 2.0f);
        // The down stroke is twice as thick and ends two thirds of the way from the baseline to
        // the bottom. The up stroke climbs to barY, half the stroke width, which keeps the bar's
        // top edge at y = 0, and the bar runs to the node's right edge.
        float topY = this.baseline + (((this.size.y - this.baseline) / 3.0f) * 2.0f);
        float x3 = radX + (12.0f * em);
        canvas.drawLine(x2, y2, x3, topY, paint);
        paint.setStrokeWidth(strokeWidth);
        float x4 = radX + (22.0f * em);
        canvas.drawLine(x3, topY, x4, barY, paint);
        canvas.drawLine(x4, barY, this.size.x, barY, paint);
        if (last != null) {
            canvas.save();
            canvas.translate(last.getPosition().x, last.getPosition().y);
            drawIfVisible(canvas, last, null);
            canvas.restore();
        }
    }

    @Override
    public void layoutContent() {
        float padding = getPadding();
        // The gap between index and radicand is 2.7 space widths, and the padding above the
        // radicand is 0.6 of one.
        float space = this.paint.measureText(" ") * PADDING_SCALE;
        DisplayElement last = getLastChild();
        float contentBaseline = 0.0f;
        float contentWidth = 0.0f;
        if (last != null) {
            last.setScale(getScale());
            last.layoutContent();
            contentBaseline = last.getBaseline();
            contentWidth = last.getSize().x;
        } else {
            contentBaseline = -this.paint.ascent();
        }
        DisplayElement first = getFirstChild();
        if (first != null) {
            // The index is laid out at three quarters of this node's scale.
            first.setScale(getScale() * STROKE_SCALE);
            first.layoutContent();
            PointF ts = first.getSize();
            float tsBaseline = first.getBaseline();
            // cyTs is where the index baseline should fall: the padding plus 0.4 of the radicand
            // height. Example: padding 6 and height 40 give 22. An index baseline of 10 moves the
            // index down to y = 12, with the radicand at y = 6 and a total height of 46. A
            // baseline of 30 keeps the index at y = 0 and pushes the radicand to 30 - 22 + 6 = 14,
            // for a height of 54.
            float cyTs = padding + (getChildHeight() * MINOR_SCALE);
            if (cyTs > tsBaseline) {
                first.setPosition(0.0f, cyTs - tsBaseline);
                if (last != null) {
                    last.setPosition(ts.x + space, padding);
                }
                this.baseline = padding + contentBaseline;
                this.size.y = padding + getChildHeight();
            } else {
                first.setPosition(0.0f, 0.0f);
                if (last != null) {
                    last.setPosition(ts.x + space, (tsBaseline - cyTs) + padding);
                }
                this.baseline = ((contentBaseline + tsBaseline) - cyTs) + padding;
                this.size.y = ((getChildHeight() + tsBaseline) - cyTs) + padding;
            }
            // After the radicand, gap and index, the width adds a tenth of the height as trailing
            // space.
            this.size.x = ((contentWidth + space) + first.getSize().x) + (this.size.y * LINE_SPACING);
            return;
        }
        if (last != null) {
            last.setPosition(space, padding);
        }
        this.baseline = contentBaseline + padding;
        this.size.y = padding + getChildHeight();
        this.size.x = (contentWidth + space) + (this.size.y * LINE_SPACING);
    }

    /**
     * Sets or removes the index at slot 0. Replacing an index detaches the old one, and adding
     * into an empty slot 0 shifts an existing radicand to slot 1.
     */
    public void setChild(DisplayElement child) {
        if (child == null) {
            if (this.hasChild) {
                removeChild(0);
            }
            this.hasChild = false;
            return;
        }
        if (this.hasChild) {
            getChild(0).setParent(null);
            setChild(0, child);
        } else {
            addChild(0, child);
        }
        child.setParent(this);
        this.hasChild = true;
    }

    public void setMainChild(DisplayElement child) {
        Assertions.check(child != null);
        // The radicand's slot is 1 when an index is present and 0 otherwise. If that slot is
        // already filled, its old child is detached and replaced.
        int idx = this.hasChild ? 1 : 0;
        if (childCount() <= idx) {
            addChild(idx, child);
        } else {
            if (getChild(idx) != null) {
                getChild(idx).setParent(null);
            }
            setChild(idx, child);
        }
        child.setParent(this);
    }

    public DisplayElement getFirstChild() {
        return childCount() == 2 ? getChild(0) : null;
    }

    public DisplayElement getLastChild() {
        int count = childCount();
        return count == 1 ? getChild(0) : count == 2 ? getChild(1) : null;
    }

    private float getChildHeight() {
        Assertions.check(getLastChild() != null);
        return getLastChild().getSize().y;
    }

    private float getPadding() {
        return SMALL_SCALE * this.paint.measureText(" ");
    }
}
