/*
 * Lays out, draws and routes touches for a display element with four child slots. A large symbol
 * in a resource font is drawn on the left, with the numerator slot above it and the denominator
 * slot below at 0.75 scale, followed by the base slot, a text label and the exponent slot.
 * layoutContent must run before drawing or touch handling, because those use the widths, baseline
 * and child positions it stores. Touches are sent to the child under them with coordinates made
 * relative to that child, and errors on the children expression highlight the matching slots while
 * the element is active.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.v4.content.res.ResourcesCompat;

import com.calculator.fx570es.casiocalculator.utils.CalculatorError;

public final class Fraction extends DisplayElement {

    private static final String EMPTY_LABEL = "";
    private static final String EMPTY2 = "";

    /**
     * Fraction of the symbol's line height by which the symbol is drawn below the element
     * baseline.
     */
    private static final float BASELINE_RATIO = 0.18F;
    /**
     * Scale of the numerator and denominator relative to this element's scale.
     */
    private static final float CHILD_SCALE = 0.75F;
    /**
     * Text-size multiplier for the large symbol over the normal paint.
     */
    private static final float TEXT_SIZE_SCALE = 2.1F;
    /**
     * Negative, so the numerator sits slightly down into the symbol's line height; the bottom gap
     * pushes the denominator further down.
     */
    private static final float GAP_TOP_RATIO = -0.17F;
    private static final float GAP_BOTTOM_RATIO = 0.09F;
    public static final float FULL_SCALE = 1.0F;

    /**
     * Each slot is set through its setter, which also updates the child's parent link;
     * layoutContent and drawContent expect all four to be non-null.
     */
    public DisplayElement base;
    public DisplayElement exponent;
    public DisplayElement denominator;
    public DisplayElement numerator;
    /**
     * Width of the left column: the wider of numerator and denominator when shown, and at least
     * the symbol's width.
     */
    private float fractionWidth;
    /**
     * Width of the text label between the base and the exponent, measured with the normal paint.
     */
    private float barWidth;
    private float totalHeight;

    public DisplayElement getBase() {
        return this.base;
    }

    public DisplayElement getExponent() {
        return this.exponent;
    }

    public DisplayElement getDenominator() {
        return this.denominator;
    }

    /**
     * Returns the Y-coordinate midway between the bottom of the numerator and
     * the top of the denominator.
     */
    private float getDividerY() {
        float denomTop = this.getDenominator().getPosition().y;
        float numBottom = this.getNumerator().getPosition().y + this.getNumerator().getSize().y;
        // Example: numerator at y 0 with height 20 and denominator at y 70 give a divider at 45.
        return (numBottom + denomTop) / 2.0F;
    }

    public DisplayElement getNumerator() {
        return this.numerator;
    }

    /**
     * Routes a touch to the numerator, denominator or base under it.
     * A touch right of the exponent's middle places the cursor at the end.
     */
    @Override
    public void routeTouch(PointF touch) {
        // True when the touch is above the numerator's bottom or below the denominator's top, that
        // is, outside the gap between them.
        boolean inFractionRegion = touch.y <= this.getNumerator().getPosition().y + this.getNumerator().getSize().y
                || touch.y >= this.getDenominator().getPosition().y;
        // Outside the gap the left column accepts any x up to its width plus touch slop; inside
        // the gap x must lie past the cursor margin and within the column width.
        float leftBound = inFractionRegion ?
                Float.NEGATIVE_INFINITY : UiUtils.dpToPx(AppConstants.CURSOR_MARGIN);
        float rightBound = inFractionRegion ?
                (this.fractionWidth + UiUtils.dpToPx(AppConstants.TOUCH_SLOP)) : this.fractionWidth;

        if (touch.x > leftBound && touch.x <= rightBound) {
            // Route to numerator or denominator
            float divider = this.getDividerY();
            // Touches above the divider go to the numerator and others to the denominator.
            if (touch.y < divider) {
                DisplayElement numerator = this.getNumerator();
                PointF childTouch = new PointF(
                        touch.x - numerator.getPosition().x,
                        touch.y - numerator.getPosition().y);
                numerator.routeTouch(childTouch);
            } else {
                DisplayElement denominator = this.getDenominator();
                PointF childTouch = new PointF(
                        touch.x - denominator.getPosition().x,
                        touch.y - denominator.getPosition().y);
                denominator.routeTouch(childTouch);
            }
            return;
        }

        // Route to the base
        if (touch.x > this.fractionWidth / 2.0F &&
                touch.x < this.base.getPosition().x + this.base.getSize().x + this.barWidth / 2.0F) {
            // Reached for touches right of the column's middle and short of half the label width
            // past the base's right edge.
            PointF childTouch = new PointF(
                    touch.x - this.base.getPosition().x,
                    touch.y - this.base.getPosition().y);
            this.base.routeTouch(childTouch);
            return;
        }

        // Touch beyond the exponent's right half — place cursor at end
        if (touch.x > this.exponent.getPosition().x + this.exponent.getSize().x / 2.0F) {
            // A touch right of the exponent's middle activates the children expression and selects
            // its last item instead of routing to the exponent.
            Expression children = this.getChildren();
            children.activate();
            children.selectLast();
            return;
        }

        // Anything not matched above falls back to the base class handling.
        super.routeTouch(touch);
    }

    /**
     * Errors that highlight the denominator slot in drawContent.
     */
    private boolean hasBaseError() {
        CalculatorError error = this.getChildren().getError();
        return error == CalculatorError.INVALID_BOUNDS || error == CalculatorError.INVALID_DENOMINATOR
                || error == CalculatorError.BOUNDS_OUT_OF_RANGE;
    }

    /**
     * If the point is within the fraction's width and not above the divider,
     * moves the cursor to a point just above the divider.
     */
    @Override
    public boolean handleTouch(PointF touch) {
        // Rejects touches right of the left column or above the divider; everything else is
        // retargeted.
        if (touch.x > this.fractionWidth) {
            return false;
        }
        float y = this.getDividerY();
        if (touch.y < y) {
            return false;
        }
        // Clamp x inside the horizontal margins
        float margin = UiUtils.dpToPx(AppConstants.CURSOR_MARGIN);
        // Keeps x one pixel inside both cursor margins of the element's full width so the rerouted
        // touch stays within bounds.
        float leftX = margin + 1.0F;
        float rightX = (this.size.x - margin) - 1.0F;
        float clamped = Math.max(leftX, Math.min(touch.x, rightX));
        // Rerouting one pixel above the divider sends the touch into the numerator branch of
        // routeTouch.
        this.routeTouch(new PointF(clamped, y - 1.0F));
        return true;
    }

    /**
     * Assigns a child element to the denominator slot.
     * Unparents the previous denominator and re-parents the new element.
     */
    public void setDenominator(DisplayElement element) {
        // Detaches the old child before replacing it, so a removed child keeps no parent link to
        // this element.
        if (this.denominator != null) {
            this.denominator.setParent((DisplayElement) null);
        }
        this.denominator = element;
        if (this.denominator != null) {
            this.denominator.setParent(this);
        }
    }

    @Override
    public void setTheme(CalcViewState state) {
        super.setTheme(state);
    }

    /**
     * If the point is within the fraction's width and not below the divider,
     * moves the cursor to a point just below the divider.
     */
    @Override
    public boolean isHit(PointF point) {
        // Mirror of handleTouch: accepts touches within the column width that are not below the
        // divider.
        if (point.x > this.fractionWidth) {
            return false;
        }
        float y = this.getDividerY();
        if (point.y > y) {
            return false;
        }
        float margin = UiUtils.dpToPx(AppConstants.CURSOR_MARGIN);
        float leftX = margin + 1.0F;
        float rightX = (this.size.x - margin) - 1.0F;
        float clamped = Math.max(leftX, Math.min(point.x, rightX));
        // One pixel below the divider sends the rerouted touch to the denominator.
        this.routeTouch(new PointF(clamped, y + 1.0F));
        return true;
    }

    /**
     * Assigns a child element to the base slot.
     */
    public void setBase(DisplayElement element) {
        // Same detach-then-attach order as the other slot setters; null clears the slot.
        if (this.base != null) {
            this.base.setParent((DisplayElement) null);
        }
        this.base = element;
        if (this.base != null) {
            this.base.setParent(this);
        }
    }

    /**
     * Assigns a child element to the exponent slot.
     */
    public void setExponent(DisplayElement element) {
        if (this.exponent != null) {
            this.exponent.setParent((DisplayElement) null);
        }
        this.exponent = element;
        if (this.exponent != null) {
            this.exponent.setParent(this);
        }
    }

    public Fraction(CalcViewState theme) {
        super(theme);
    }

    /**
     * Assigns a child element to the numerator slot.
     */
    public void setNumerator(DisplayElement element) {
        if (this.numerator != null) {
            this.numerator.setParent((DisplayElement) null);
        }
        this.numerator = element;
        if (this.numerator != null) {
            this.numerator.setParent(this);
        }
    }

    /**
     * Creates the paint for the large symbol.
     *
     * @return a new Paint with the resource font and scaled text size
     */
    private Paint createTextPaint() {
        // Copies this element's paint so the symbol's font and size change without affecting the
        // normal paint.
        Paint paint = new Paint(this.paint);
        paint.setTypeface(ResourcesCompat.getFont(UiUtils.getCurrentActivity().getBaseContext(),
                2131165184));
        // Example: a 20 px paint gives a 42 px symbol.
        paint.setTextSize(this.paint.getTextSize() * TEXT_SIZE_SCALE);
        return paint;
    }

    /**
     * Determines whether the numerator and denominator are shown.
     */
    private boolean needsFractionLayout() {
        // The slots are shown when either one has content, or when the children expression is
        // active, so empty slots still appear while editing.
        if (!CommandFactory.isBlankNode(this.denominator.getChildren())) {
            return true;
        }
        if (!CommandFactory.isBlankNode(this.numerator.getChildren())) {
            return true;
        }
        Expression children = this.getChildren();
        return children.isActive();
    }

    /**
     * Computes the baseline y-coordinate for the large symbol.
     *
     * @param paint the paint to compute the baseline for
     * @return the baseline y-coordinate in pixels
     */
    public float getSymbolBaseline(Paint paint) {
        // Example: ascent -40 and descent 10 give a 50 px line, moving the symbol 9 px below the
        // element baseline.
        float descent = -paint.ascent() + paint.descent();
        return this.baseline + descent * BASELINE_RATIO;
    }

    /**
     * Errors that highlight the numerator slot.
     */
    private boolean hasExponentError() {
        CalculatorError error = this.getChildren().getError();
        return error == CalculatorError.INVALID_BOUNDS || error == CalculatorError.INVALID_NUMERATOR
                || error == CalculatorError.BOUNDS_OUT_OF_RANGE;
    }

    /**
     * The only error that highlights the exponent slot.
     */
    private boolean isResultError() {
        return this.getChildren().getError() == CalculatorError.INVALID_EXPONENT;
    }

    @Override
    public void layoutContent() {
        // Children are laid out first because every position below depends on their sizes and
        // baselines.
        this.updatePaint();
        this.exponent.setScale(this.getScale());
        this.exponent.layoutContent();
        this.base.setScale(this.getScale());
        this.base.layoutContent();
        // Both fraction slots shrink to three quarters of this element's scale.
        this.denominator.setScale(this.getScale() * CHILD_SCALE);
        this.denominator.layoutContent();
        this.numerator.setScale(this.getScale() * CHILD_SCALE);
        this.numerator.layoutContent();
        // Width and height restart at zero on each layout so values from an earlier pass never
        // carry over.
        this.fractionWidth = 0;
        this.totalHeight = 0;

        // When the slots are hidden their widths and height count as zero, so only the symbol
        // sizes the left column.
        boolean useSmallLayout = this.needsFractionLayout();

        float denomWidth;
        float numWidth;
        float numHeight;

        if (useSmallLayout) {
            // Example: numerator 40x20 and denominator 30x20 give a column width 40 and height 40.
            this.fractionWidth = Math.max(this.denominator.getSize().x + 0.0F, this.numerator.getSize().x);
            this.totalHeight = this.denominator.getSize().y + this.numerator.getSize().y;
            denomWidth = this.denominator.getSize().x;
            numWidth = this.numerator.getSize().x;
            numHeight = this.numerator.getSize().y;
        } else {
            denomWidth = 0.0F;
            numWidth = 0.0F;
            numHeight = 0.0F;
        }

        // Gap placed on both sides of the base.
        float horizontalPadding = this.scaleWidth(this.paint, FULL_SCALE);
        Paint textPaint = this.createTextPaint();
        float emptyWidth = textPaint.measureText(EMPTY_LABEL);
        float lineHeight = -textPaint.ascent() + textPaint.descent();
        // With a 50 px line the top margin is -8.5 and the bottom margin 4.5, adding 46 to the
        // height: 86 in the example.
        float topMargin = GAP_TOP_RATIO * lineHeight;
        float bottomMargin = GAP_BOTTOM_RATIO * lineHeight;
        // The column is never narrower than the symbol.
        this.fractionWidth = Math.max(this.fractionWidth, emptyWidth);
        this.totalHeight += lineHeight + bottomMargin + topMargin;
        this.barWidth = this.paint.measureText(EMPTY2);
        // Space to the right of the base: the label plus the exponent width.
        float availableWidth = this.barWidth + this.exponent.getSize().x;

        float denomOffsetX;
        float numOffsetX;
        if (useSmallLayout) {
            // The narrower slot is centered over the wider: with widths 30 and 40 the denominator
            // is offset by 5 and the numerator by 0.
            if (denomWidth > numWidth) {
                numOffsetX = (denomWidth - numWidth) / 2.0F;
                denomOffsetX = 0.0F;
            } else {
                denomOffsetX = (numWidth - denomWidth) / 2.0F;
                numOffsetX = 0.0F;
            }
        } else {
            numOffsetX = 0.0F;
            denomOffsetX = 0.0F;
        }

        // Lowest baseline that still fits the numerator above the symbol's ascent: 20 - 8.5 + 40 =
        // 51.5 in the example.
        float minY = numHeight + topMargin + -textPaint.ascent();
        // The baseline is the larger of that minimum and the base's own baseline; the base is
        // shifted down so its baseline lines up, e.g. a base baseline of 30 places it at y 21.5.
        if (minY > this.base.getBaseline()) {
            this.baseline = minY;
            this.base.setPosition(this.fractionWidth + horizontalPadding,
                    this.baseline - this.base.getBaseline());
            this.size.y = minY;
        } else {
            this.baseline = this.base.getBaseline();
            this.base.setPosition(this.fractionWidth + horizontalPadding, 0.0F);
            this.size.y = this.base.getBaseline();
        }

        // Adds whichever extends further below the baseline, the column or the base: 86 - 51.5 =
        // 34.5 in the example.
        float maxHeight = Math.max(this.totalHeight - minY,
                this.base.getSize().y - this.base.getBaseline());
        this.size.y += maxHeight;

        float baseRight = this.fractionWidth + horizontalPadding +
                this.base.getSize().x + horizontalPadding;
        // Total width is column, gap, base, gap, label and exponent, so the exponent ends at the
        // right edge.
        this.size.x = baseRight + availableWidth;

        if (useSmallLayout) {
            // The denominator starts just below the symbol's descent plus the bottom margin.
            this.denominator.setPosition(denomOffsetX,
                    this.baseline + textPaint.descent() + bottomMargin);
            // When the baseline equals the minimum from above, this puts the numerator's top at
            // exactly y 0.
            this.numerator.setPosition(numOffsetX,
                    this.baseline - -textPaint.ascent() - this.numerator.getSize().y -
                            topMargin);
        }

        // The exponent follows the label and shares the element baseline.
        this.exponent.setPosition(
                this.fractionWidth + horizontalPadding * 2.0F +
                        this.base.getSize().x + this.barWidth,
                this.baseline - this.exponent.getBaseline());
    }

    /**
     * Draws the large symbol, the numerator and denominator when shown, the base,
     * the text after the base and then the exponent.
     */
    @Override
    public void drawContent(Canvas canvas, String cursorDrawable) {
        // Highlighting applies only while the element is active, combined with the error checks
        // below.
        boolean active = this.isActive(false);
        String cursor = this.filterText(cursorDrawable, false, false);

        Paint boldPaint = this.createTextPaint();
        float barWidth = boldPaint.measureText(EMPTY_LABEL);
        // Centers the symbol horizontally within the left column.
        float barX = (this.fractionWidth - barWidth) / 2.0F;
        canvas.drawText(EMPTY_LABEL, barX, this.getSymbolBaseline(boldPaint), boldPaint);

        boolean useSmallLayout = this.needsFractionLayout();

        if (useSmallLayout) {
            // Each slot gets its own highlight flag passed to filterText on top of the common
            // cursor string.
            boolean highlightDenominator = this.hasBaseError() && active;
            String denomCursor = this.filterText(cursor, highlightDenominator, false);
            this.drawChild(canvas, this.denominator, denomCursor);

            boolean highlightNumerator = this.hasExponentError() && active;
            String numCursor = this.filterText(cursor, highlightNumerator, false);
            this.drawChild(canvas, this.numerator, numCursor);
        }

        this.drawChild(canvas, this.base, cursor);

        // Places the label one gap after the base, matching the gap used in layoutContent.
        float scaledWidth = this.scaleWidth(this.paint, FULL_SCALE);
        float exponentX = this.base.getPosition().x + this.base.getSize().x + scaledWidth;
        canvas.drawText(EMPTY2, exponentX, this.baseline, this.paint);

        boolean highlightResult = this.isResultError() && active;
        String exponentCursor = this.filterText(cursor, highlightResult, false);
        this.drawChild(canvas, this.exponent, exponentCursor);
    }
}
