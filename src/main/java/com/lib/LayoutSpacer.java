/*
 * Lays out and draws, in one row, an optional prefix string, an optional child element and an
 * optional suffix string. Both strings come from StringResources and are chosen by altMode.
 * layoutContent has to run before drawContent, because it positions the child and sets suffixX,
 * which drawing reads. setNegated, setEnabled, setMarked, getContent and setContent forward to the
 * prefix, suffix, alt-mode and child accessors.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class LayoutSpacer extends DisplayElement {
    private boolean altMode = false;
    private boolean prefixVisible = false;
    private DisplayElement child;
    private boolean suffixVisible = false;
    private float suffixX;

    @Override
    public void layoutContent() {
        updatePaint();

        DisplayElement child = this.child;
        if (child != null) {
            // The child gets this element's scale before it lays itself out, so the size read
            // below reflects that scale.
            child.setScale(getScale());
            this.child.layoutContent();
        }
        final Paint paint = getPaintForItem(child, true);
        // Padding is 0.3 of a space's width, measured in this element's own paint field rather
        // than the child-based paint used for the prefix and suffix; a 10 px space gives 3 px.
        float padding = this.paint.measureText(" ") * PADDING_RATIO;

        float prefixTotal = prefixVisible ? paint.measureText(getPrefixText()) : 0.0f;
        float suffixTotal = suffixVisible ? paint.measureText(getSuffixText()) : 0.0f;
        if (this.child != null) {
            // The padding is added even when the prefix is hidden, so the child always starts at
            // least one padding in from the left.
            float paddedPrefix = prefixTotal + padding;
            this.child.setPosition(paddedPrefix, 0.0f);

            // Example: a prefix 20 wide, padding 3, a child 50 wide and a visible suffix 20 wide
            // put the child at x 23, suffixX at 76, and give a total width of 96.
            suffixX = paddedPrefix + this.child.getSize().x + (suffixVisible ? padding : 0.0f);
            size.x = suffixX + suffixTotal;
            size.y = this.child.getSize().y;
            baseline = this.child.getBaseline();
        } else {
            suffixX = prefixTotal + (suffixVisible ? padding : 0.0f);
            size.x = suffixX + suffixTotal;
            // Without a child, the height is the font's ascent plus descent. Ascent is negative in
            // Android's Paint, so negating it gives the distance from the top to the baseline.
            baseline = -paint.ascent();
            size.y = baseline + paint.descent();
        }
    }

    @Override
    public void drawContent(Canvas canvas, String text) {
        Paint paint = getPaintForItem(child, false);
        if (this.theme.isWrap()) {
            boolean flagged = getChildren() != null && getChildren().hasAdjacentSeparator();
            paint = withColor(paint, filterText(text, isActive(true), flagged));
        }
        // The prefix and suffix baselines sit at -ascent below this element's top.
        float y = -paint.ascent();
        if (prefixVisible) {
            canvas.drawText(getPrefixText(), 0.0f, y, paint);
        }
        if (child != null) {
            // The child draws in its own coordinates, offset to the position set during layout;
            // restore undoes the offset before the suffix is drawn.
            canvas.save();
            canvas.translate(child.getPosition().x, child.getPosition().y);
            drawIfVisible(canvas, child, null);
            canvas.restore();
        }
        if (suffixVisible) {
            canvas.drawText(getSuffixText(), suffixX, y, paint);
        }
    }

    /**
     * Clears the old child's parent link before attaching the new one, so a replaced child no
     * longer points here; passing null just detaches the current child.
     */
    public void setChild(DisplayElement displayElement) {
        DisplayElement displayElement2 = this.child;
        if (displayElement2 != null) {
            displayElement2.setParent((DisplayElement) null);
        }
        this.child = displayElement;
        if (displayElement != null) {
            displayElement.setParent(this);
        }
    }

    public boolean isAltMode() {
        return this.altMode;
    }

    public boolean isSuffixVisible() {
        return this.suffixVisible;
    }

    public boolean isPrefixVisible() {
        return this.prefixVisible;
    }

    public void setSuffixVisible(boolean suffixVisible) {
        this.suffixVisible = suffixVisible;
    }

    public void setPrefixVisible(boolean prefixVisible) {
        this.prefixVisible = prefixVisible;
    }

    public DisplayElement getChild() {
        return this.child;
    }

    private String getPrefixText() {
        return StringResources.format(this.altMode ? CalculatorException.decodeString("")
                : SeriesPair.unscramble(""), new Object[0]);
    }

    public void setAltMode(boolean altMode) {
        this.altMode = altMode;
    }

    private String getSuffixText() {
        return StringResources.format(this.altMode ? CalculatorException.decodeString("")
                : SeriesPair.unscramble(""), new Object[0]);
    }

    private static final float PADDING_RATIO = 0.3f;

    public LayoutSpacer(CalcViewState calcViewState) {
        super(calcViewState);
    }

    // The names of the bracket node this spacer shows: negated is the opening mark, enabled the closing one.
    public void setNegated(boolean negated) {
        setPrefixVisible(negated);
    }

    public void setEnabled(boolean enabled) {
        setSuffixVisible(enabled);
    }

    public void setMarked(boolean marked) {
        setAltMode(marked);
    }

    public DisplayElement getContent() {
        return getChild();
    }

    public void setContent(DisplayElement content) {
        setChild(content);
    }
}
