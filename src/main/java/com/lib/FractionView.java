/*
 * Lays out and draws a fraction from a numerator view and a denominator view, either stacked about
 * a horizontal bar or inline with a slash between them. measure calls prepareMeasure and then
 * layout(0), which sizes both children at childTextSize, positions them, and sets size, baseline
 * and linePosition. The cursor moves, placeCursor and drawNode all read linePosition, so layout
 * has to run before any of them. Cursor points inside the side padding select the start or end of
 * the node. Other points are passed on to one child in that child's own coordinates.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.calculator.fx570es.casiocalculator.utils.CalculatorError;

/**
 * Draws a fraction, either stacked with a dividing line or inline with a slash.
 */

public class FractionView extends NodeView {

    // Constants
    public static final float EXTRA_SPACING_RATIO = 0.2f;
    public static final float BASELINE_OFFSET_RATIO = 0.4f;   // part of the ascent between the dividing line and the baseline
    public static final float LINE_THICKNESS_RATIO = 0.3f;    // ratio of the dividing line thickness to the text size
    public static final float CHILD_TEXT_SCALE = 0.8f;
    public static final float NESTED_SPACING_RATIO = 1.0f;
    public static final float LINE_SPACING_RATIO = 0.2f;      // ratio of the space around the dividing line to the text size

    public static final String SLASH = "/";

    private NoOpHolder unusedGuard;

    /**
     * Either child may be null; layout then counts its size as zero and drawNode skips it.
     */
    private NodeView numerator;
    private NodeView denominator;
    private float linePosition;            // vertical position of the dividing line.
    private boolean inline;                // drawn in one row with a slash instead of stacked

    public FractionView(final CalcViewState context) {
        super(context);
    }

    /**
     * Stacked children are drawn at 0.8 of the fraction's text size, so 20 becomes 16; inline
     * children keep the full size.
     */
    private float childTextSize() {
        if (isInline())
            return getTextSize();
        else
            return getTextSize() * 0.8f;
    }

    // Setters

    public void setNumerator(final NodeView childView) {
        // The old child is detached first so it no longer names this view as its parent; passing
        // null just clears the slot.
        if (numerator != null)
            numerator.setParent(null);
        this.numerator = childView;
        if (childView != null)
            childView.setParent(this);
    }

    public void setDenominator(final NodeView childView) {
        if (denominator != null)
            denominator.setParent(null);
        this.denominator = childView;
        if (childView != null)
            childView.setParent(this);
    }

    // Getters

    public NodeView getNumerator() {
        return numerator;
    }

    public NodeView getDenominator() {
        return denominator;
    }

    public void setInline(final boolean inline) {
        this.inline = inline;
    }

    public boolean isInline() {
        return this.inline;
    }

    /**
     * drawNode reads this and passes the fraction's own text colour to the denominator when the
     * node holds a MATH_ERROR.
     */
    private boolean hasMathError() {
        final Expression input = getNode();
        return input != null && input.getError() == CalculatorError.MATH_ERROR;
    }

    public boolean isHighlighted() {
        // Always false here, so in drawNode the numerator gets no override colour.
        return false;
    }

    @Override
    public boolean moveCursorDown(final PointF location) {
        // Only stacked fractions move between rows; a point already below the bar returns false
        // and leaves the move to the caller.
        if (isInline())
            return false;
        if (location.y > linePosition)
            return false;
        final float padding = UiUtils.dpToPx(Dimensions.CURSOR_PADDING);
        // x is clamped one pixel inside the side padding so placeCursor enters a child instead of
        // selecting the node's first or last position. For example, with padding 4 and width 50, x
        // = 2 becomes 5 and x = 49 becomes 45. y = linePosition + 1 lies just below the bar, so
        // placeCursor picks the denominator.
        final float x = Math.max(padding + 1, Math.min(location.x, size.x - padding - 1));
        final PointF newLocation = new PointF(x, linePosition + 1);
        placeCursor(newLocation);
        return true;
    }

    @Override
    public boolean moveCursorUp(final PointF location) {
        if (isInline())
            return false;
        if (location.y < linePosition)
            return false;
        final float padding = UiUtils.dpToPx(Dimensions.CURSOR_PADDING);
        // Same clamp as moveCursorDown; y = linePosition - 1 lies just above the bar, so
        // placeCursor picks the numerator.
        final float x = Math.max(padding + 1, Math.min(location.x, size.x - padding - 1));
        final PointF newLocation = new PointF(x, linePosition - 1);
        placeCursor(newLocation);
        return true;
    }

    @Override
    public void placeCursor(final PointF location) {

        final Expression element = getNode();

        final float padding = UiUtils.dpToPx(Dimensions.CURSOR_PADDING);

        // Points within the padding at either edge activate the node and select its first or last
        // position instead of entering a child.
        if (location.x < padding) {
            element.activate();
            element.selectFirst();
        } else if (location.x >= size.x - padding) {
            element.activate();
            element.selectLast();
        } else {
            final PointF newLocation;
            boolean numeratorSelected = false;

            if (isInline()) {
                // Inline, the split is halfway across the gap that holds the slash: a numerator
                // ending at 30 and a denominator starting at 40 put it at 35. This branch reads
                // both children's positions, so both must be set.
                final float numeratorRight = numerator.getPosition().x + numerator.getSize().x;
                final float denominatorLeft = denominator.getPosition().x;
                final float mid = numeratorRight + (denominatorLeft - numeratorRight) / 2;
                numeratorSelected = location.x < mid;
            } else {
                numeratorSelected = location.y < linePosition;
            }

            if (numeratorSelected) {
                // The point is shifted by the child's position into that child's own coordinates.
                newLocation = new PointF(location.x - numerator.getPosition().x, location.y - numerator.getPosition().y);
                numerator.placeCursor(newLocation);
            } else {
                newLocation = new PointF(location.x - denominator.getPosition().x, location.y - denominator.getPosition().y);
                denominator.placeCursor(newLocation);
            }
        }
    }

    @Override
    public void measure() {

        prepareMeasure();

        layout(0);
    }

    public float getSidePadding() {
        float space = 0f;
        // nested fractions get extra space at both sides
        if (numerator instanceof FractionView || denominator instanceof FractionView)
            space = ratioOf(paint, 1);
        return space;
    }

    /**
     * x is a left offset added to the width; measure passes 0.
     */
    public void layout(final float x) {

        float oppw = 0;
        float oppt = 0;
        float oppb = 0;

        if (numerator != null) {
            numerator.setTextSize(childTextSize());
            numerator.measure();
            oppw = numerator.getSize().x;
            oppt = numerator.getSize().y;
            oppb = numerator.getBaseline();
        }

        float denw = 0;
        float dent = 0;
        float denb = 0;

        if (denominator != null) {
            denominator.setTextSize(childTextSize());
            denominator.measure();
            denw = denominator.getSize().x;
            dent = denominator.getSize().y;
            denb = denominator.getBaseline();
        }

        if (isInline()) {

            // Inline, the shared baseline is the largest of the two child baselines and the font
            // ascent, and each child is placed at that baseline minus its own. This puts the slash
            // and both children on one line.
            baseline = Math.max(oppb, Math.max(-paint.ascent(), denb));

            size.x = x;

            if (numerator != null) {
                numerator.setPosition(size.x, baseline - oppb);
                size.x += numerator.getSize().x;
            }

            final float slashWidth = measureText("/");

            size.x += slashWidth;

            if (denominator != null) {
                denominator.setPosition(size.x, baseline - denb);
                size.x += denominator.getSize().x;
            }

            // Height is the lowest bottom edge among numerator, slash text and denominator.
            size.y = Math.max(baseline - oppb + oppt, Math.max(baseline + paint.descent(), baseline - denb + dent));

        } else {
            // Stacked width is the wider child plus x plus side padding on both sides. Children
            // are centred within the width minus x: with widths 30 and 50, x 0 and no padding, the
            // numerator starts at 10 and the denominator at 0.
            size.x = Math.max(oppw, denw) + x + getSidePadding() * 2;
            // calculate location of the line.
            size.y = oppt + ratioOf(paint, LINE_SPACING_RATIO);
            // The bar sits one line spacing below the numerator. The denominator starts after the
            // bar thickness and another spacing, and the baseline is set 0.4 of the ascent below
            // the bar.
            linePosition = size.y;
            size.y += ratioOf(paint, LINE_THICKNESS_RATIO) + ratioOf(paint, LINE_SPACING_RATIO);

            final float removedDescent = size.y;

            size.y += dent;
            baseline = linePosition + -paint.ascent() * BASELINE_OFFSET_RATIO;

            if (numerator != null) {
                numerator.setPosition((size.x - x - numerator.getSize().x) / 2 + x, 0);
            }

            if (denominator != null) {
                denominator.setPosition((size.x - x - denominator.getSize().x) / 2 + x, removedDescent);
            }
        }
    }

    @Override
    public void drawNode(final Canvas canvas, final String color) {

        final String textColor = resolveColor(color, highlightColor(true), false);

        float leftMost = 0;
        float rightMost = 0;

        if (numerator != null) {

            // Each child is drawn in a translated canvas between save and restore, so its offset
            // does not carry into the next drawing.
            canvas.save();
            canvas.translate(numerator.getPosition().x, numerator.getPosition().y);

            String opColor = null;
            if (isHighlighted())
                opColor = textColor;

            drawChildNode(canvas, numerator, opColor);
            canvas.restore();

            leftMost = numerator.getPosition().x;
            rightMost = numerator.getPosition().x + numerator.getSize().x;
        }

        if (denominator != null) {

            canvas.save();
            canvas.translate(denominator.getPosition().x, denominator.getPosition().y);

            String opColor = null;
            if (isHighlighted() || hasMathError())
                opColor = textColor;

            drawChildNode(canvas, denominator, opColor);
            canvas.restore();

            leftMost = Math.min(leftMost, denominator.getPosition().x);
        }


        if (isInline()) {
            // The slash is drawn at the numerator's right edge, where layout left room for it.
            drawText(canvas, rightMost, "/", textColor);
        } else {

            // The bar runs from the left-most child edge, widened by the side padding, to the full
            // width, with the same thickness that layout reserved.
            leftMost = leftMost - getSidePadding();

            final Paint linePaint = paintFor(paint, textColor);

            canvas.drawRect(leftMost, linePosition, size.x, linePosition + ratioOf(paint, LINE_THICKNESS_RATIO), linePaint);
        }

    }

}
