package com.lib;

import android.graphics.Canvas;

/**
 * Two elements stacked over each other, the numerator above the denominator, as built for a PAIR
 * command. A subclass may draw content in front of the pair: it lays that content out first and
 * passes its width to layoutChildren, which places the pair to the right of it.
 */
public class FractionNode3 extends DisplayElement {
    private static final float PREVIEW_SCALE = 0.75f;
    private static final float GAP_RATIO = 0.2f;

    private DisplayElement numerator;
    private DisplayElement denominator;
    private boolean centered;

    public FractionNode3(CalcViewState state) {
        super(state);
    }

    public DisplayElement getNumerator() {
        return this.numerator;
    }

    public void setNumerator(DisplayElement element) {
        if (this.numerator != null) {
            this.numerator.setParent(null);
        }
        this.numerator = element;
        if (element != null) {
            element.setParent(this);
        }
    }

    public DisplayElement getDenominator() {
        return this.denominator;
    }

    public void setDenominator(DisplayElement element) {
        if (this.denominator != null) {
            this.denominator.setParent(null);
        }
        this.denominator = element;
        if (element != null) {
            element.setParent(this);
        }
    }

    /**
     * With centered set, the narrower part is centered over the wider one; otherwise both start
     * at the left edge of the pair.
     */
    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    /**
     * Vertical space between the two parts.
     */
    public float getNestedGap() {
        // Uses the current paint, so updatePaint must run before this. layoutContent does that; a
        // subclass calling layoutChildren directly must do it too.
        return paint.measureText(" ") * GAP_RATIO;
    }

    /**
     * While previewing, the two parts are drawn at the reduced scale of an index.
     */
    public boolean isPreviewing() {
        return false;
    }

    @Override
    public void layoutContent() {
        updatePaint();
        layoutChildren(0.0f);
    }

    /**
     * Lays out both parts to the right of offset and sets the size and baseline. The baseline is
     * placed so that the line between the two parts lies at the middle of the text height.
     */
    public void layoutChildren(float offset) {
        // This always returns false here, so both parts use this element's own scale unless a
        // subclass overrides isPreviewing.
        float childScale = isPreviewing() ? PREVIEW_SCALE * getScale() : getScale();
        float gap = getNestedGap();
        float topWidth = 0.0f;
        float topHeight = 0.0f;
        float bottomWidth = 0.0f;
        float bottomHeight = 0.0f;
        if (numerator != null) {
            numerator.setScale(childScale);
            numerator.layoutContent();
            topWidth = numerator.getSize().x;
            topHeight = numerator.getSize().y;
        }
        if (denominator != null) {
            denominator.setScale(childScale);
            denominator.layoutContent();
            bottomWidth = denominator.getSize().x;
            bottomHeight = denominator.getSize().y;
        }
        float width = Math.max(topWidth, bottomWidth);
        float textAscent = -paint.ascent();
        // Example: with a numerator 20 high, gap 2, ascent 12 and descent 4, the axis is 21 and
        // the baseline is 21 + (12 - 4) / 2 = 25.
        float axis = topHeight + gap / 2.0f;
        float top = 0.0f;
        baseline = axis + (textAscent - paint.descent()) / 2.0f;
        // Text in front of the pair needs room for its full ascent above the baseline.
        if (baseline < textAscent) {
            // Example: with a numerator 4 high, the baseline would be 9. The pair moves down by 3
            // and the baseline becomes 12.
            top = textAscent - baseline;
            baseline = textAscent;
        }
        if (numerator != null) {
            numerator.setPosition(offset + (centered ? (width - topWidth) / 2.0f : 0.0f), top);
        }
        if (denominator != null) {
            denominator.setPosition(offset + (centered ? (width - bottomWidth) / 2.0f : 0.0f), top + topHeight + gap);
        }
        size.x = offset + width;
        // The height covers both the stacked parts and the descent of text on the baseline,
        // whichever reaches lower.
        size.y = Math.max(top + topHeight + gap + bottomHeight, baseline + paint.descent());
    }

    @Override
    public void drawContent(Canvas canvas, String colorKey) {
        if (numerator != null) {
            drawChild(canvas, numerator, colorKey);
        }
        if (denominator != null) {
            drawChild(canvas, denominator, colorKey);
        }
    }
}
