/*
 * Lays out and draws one row of up to three parts, left to right: optional secondary text, an
 * optional side element, and optional primary text, with a one-space gap between neighbours.
 * layoutContent must run before drawContent. It drops the cached FormulaRenderer objects so they
 * are rebuilt from the current paint size and flags, lays out the side element at this row's
 * scale, and sets size and baseline. drawContent recomputes the same x offsets, so both methods
 * must change together. Text setters do not drop the cache, so new text or a changed selected or
 * wrapped flag shows only after the next layoutContent.
 */
package com.lib;

import android.graphics.Canvas;

public final class TextRowView extends DisplayElement {
    private static final float SCALE = 1.0f;
    /**
     * The element placed between the two texts; setSideView keeps its parent link pointing at this
     * row.
     */
    private DisplayElement sideView;
    private boolean selected;
    private String primaryText;
    private String secondaryText;
    private boolean wrapped;
    private FormulaRenderer primaryLayout;
    private FormulaRenderer secondaryLayout;

    @Override
    public void layoutContent() {
        updatePaint();
        // Cleared so the getters rebuild the renderers from the text size set by updatePaint and
        // from the current text and flags.
        this.secondaryLayout = null;
        this.primaryLayout = null;
        if (this.sideView != null) {
            DisplayElement displayElement = this.sideView;
            displayElement.setScale(getScale());
            this.sideView.layoutContent();
        }
        // The width of one space in the current paint, used as the gap; SCALE is 1, so the
        // measured width is unchanged.
        float width = SCALE * this.paint.measureText(" ");
        float f = 0.0f;
        FormulaRenderer secondaryLayout = getSecondaryLayout();
        if (secondaryLayout != null) {
            secondaryLayout.layout();
            // f is where the side element starts: secondary width plus a gap, for example 40 + 5 =
            // 45.
            f = width + secondaryLayout.getMaxLineWidth();
        }
        float f2 = 0.0f;
        FormulaRenderer primaryLayout = getPrimaryLayout();
        if (primaryLayout != null) {
            primaryLayout.layout();
            float maxLineWidth = primaryLayout.getMaxLineWidth();
            // Without a side element, the gap counted in f already separates the two texts, so no
            // second gap is added.
            if (this.sideView == null) {
                width = 0.0f;
            }
            f2 = maxLineWidth + width;
        }
        if (this.sideView != null) {
            this.sideView.setPosition(f, 0.0f);
            // With space 5, secondary 40, side 30 and primary 50, the width is 45 + 30 + 55 = 130,
            // and drawContent starts the primary text at 80.
            this.size.x = f + this.sideView.getSize().x + f2;
            this.size.y = this.sideView.getSize().y;
            // Height and baseline come from the side element alone, so the text renderers do not
            // change the row's height.
            this.baseline = this.sideView.getBaseline();
            return;
        }
        this.size.x = f + f2;
        // Android Paint ascent is negative, so negating it gives the baseline's distance from the
        // top; adding descent gives the line height.
        this.baseline = -this.paint.ascent();
        this.size.y = this.baseline + this.paint.descent();
    }

    public void setSideView(DisplayElement displayElement) {
        if (this.sideView != null) {
            // The old element is detached before the new one is attached; passing null only
            // removes the current one.
            this.sideView.setParent(null);
        }
        this.sideView = displayElement;
        if (this.sideView != null) {
            this.sideView.setParent(this);
        }
    }

    public String getSecondaryText() {
        return this.secondaryText;
    }

    public void setSecondaryText(String s) {
        this.secondaryText = s;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean z) {
        this.selected = z;
    }

    public boolean isWrapped() {
        return this.wrapped;
    }

    public void setWrapped(boolean z) {
        this.wrapped = z;
    }

    public DisplayElement getSideView() {
        return this.sideView;
    }

    public String getPrimaryText() {
        return this.primaryText;
    }

    public void setPrimaryText(String s) {
        this.primaryText = s;
    }

    @Override
    public void drawContent(Canvas canvas, String str) {
        FormulaRenderer secondaryLayout = getSecondaryLayout();
        if (secondaryLayout != null) {
            // Places each text so its first line sits on the row baseline: the baseline minus the
            // renderer's first-line height.
            secondaryLayout.draw(canvas, 0.0f, this.baseline - secondaryLayout.getFirstLineHeight());
        }
        FormulaRenderer primaryLayout = getPrimaryLayout();
        if (primaryLayout != null) {
            float f = SCALE * this.paint.measureText(" ");
            float f2 = 0.0f;
            if (this.sideView != null) {
                // These offsets must match layoutContent: after the side element plus a gap, else
                // after the secondary text plus a gap, else at 0.
                f2 = this.sideView.getPosition().x + this.sideView.getSize().x + f;
            } else if (secondaryLayout != null) {
                f2 = f + secondaryLayout.getMaxLineWidth();
            }
            primaryLayout.draw(canvas, f2, this.baseline - primaryLayout.getFirstLineHeight());
        }
        if (this.sideView != null) {
            // save and restore keep the translation from affecting anything drawn after the side
            // element.
            canvas.save();
            canvas.translate(this.sideView.getPosition().x, this.sideView.getPosition().y);
            drawIfVisible(canvas, this.sideView, null);
            canvas.restore();
        }
    }

    private FormulaRenderer getPrimaryLayout() {
        if (this.primaryText == null) {
            return null;
        }
        if (this.primaryLayout == null) {
            LabeledValue2 labeledValue = getLabeledValue();
            int textSize = (int) this.paint.getTextSize();
            // The primary colour key depends only on isWrapped. The renderer stays cached until
            // layoutContent clears it, so a flag change alone does not recolour the text.
            int color = resolveColor(isWrapped() ? "61" : null);
            this.primaryLayout = new FormulaRenderer(this.primaryText, labeledValue.getName(), labeledValue.getName(), labeledValue.getName(), textSize, color, null, 0);
        }
        return this.primaryLayout;
    }

    private FormulaRenderer getSecondaryLayout() {
        if (this.secondaryText == null) {
            return null;
        }
        if (this.secondaryLayout == null) {
            LabeledValue2 labeledValue = getLabeledValue();
            int textSize = (int) this.paint.getTextSize();
            // Same pattern as the primary text, but the colour key follows isSelected instead.
            int color = resolveColor(isSelected() ? "61" : null);
            this.secondaryLayout = new FormulaRenderer(this.secondaryText, labeledValue.getName(), labeledValue.getName(), labeledValue.getName(), textSize, color, null, 0);
        }
        return this.secondaryLayout;
    }

    public TextRowView(CalcViewState calcViewState) {
        super(calcViewState);
    }

    private LabeledValue2 getLabeledValue() {
        return resolveTextStyle();
    }
}
