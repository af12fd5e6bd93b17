/*
 * Sizes a calculator key cell so that it measures exactly in onMeasure. The measure reads base
 * width, height and margins from a Renderer, multiplies them by the screen scale factors, the span
 * and this key's own scale, and rounds the result to whole pixels. Insets are derived from the
 * margins at the same time, and the content width and height getters subtract them. Span, scale,
 * compact, landscape, cell index and values must all be set before layout, because onMeasure reads
 * each of them.
 */
package com.lib;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.view.ViewParent;

import com.calculator.fx570es.casiocalculator.utils.Layout;

public class KeyButton extends AppCompatButton {

    private float scale;

    private int span;

    private int overrideValue;

    private boolean compact;

    private boolean landscape;

    private int defaultValue;

    private int cellIndex;


    private int leftInset;

    private int topInset;

    private int rightInset;

    private int bottomInset;

    public int getCellIndex() {
        return cellIndex;
    }

    /**
     * Walks up the ancestors and returns the first CalculatorView found, or null when there is
     * none, for example when the key is not yet attached.
     */
    private CalculatorView findGridParent() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof CalculatorView) return (CalculatorView) parent;
            parent = parent.getParent();
        }
        return null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Renderer rt = UiUtils.findFragmentFor(isCompact());
        Layout layout = ConstantMemory.getInstance().getLayout();
        if (layout == Layout.MOBILE_LANDSCAPE) layout = Layout.MOBILE_PORTRAIT;
        // Only the base width is multiplied by the key's own scale; the parent padding is added
        // afterwards, unscaled.
        float buttonWidth = (rt.getLayoutInt(landscape ? "25" : "34", layout) * scale) + getParentPadding();
        float buttonHeight = (rt.getLayoutInt(landscape ? "26" : "35", layout));
        int horizontalMarginPt = rt.getLayoutInt(landscape ? "28" : "36", layout);
        int verticalMarginPt = rt.getLayoutInt(landscape ? "29" : "37", layout);
        float d = (this.compact) ? UiUtils.getWidthScale(true) : UiUtils.getWidthScale(false);
        float f = (this.compact) ? UiUtils.getHeightScale(true) : UiUtils.getHeightScale(false);
        float horizontalMargin = (horizontalMarginPt * d);
        float verticalMargin = (verticalMarginPt * f);
        // Span multiplies both the button and its margin, e.g. base 10, d 1.5, margin 3, span 2
        // gives 10*1.5*2 + 3*2 = 36.
        float width = ((buttonWidth * d) * span) + (horizontalMargin * span);
        int widthInt = (int) width;
        float f11 = width - widthInt;
        int cn = resolveValue();
        // Hand out the fractional pixel to the cells where the accumulated fraction crosses a whole pixel.
        if ((int) (f11 * cn) < (int) (f11 * (cn + 1))) {
            widthInt++;
        }
        float height = (buttonHeight * f) + verticalMargin;
        int heightInt = (int) height;
        float f16 = height - heightInt;
        // Rows use the same rounding as the width, keyed by cellIndex instead of the resolved
        // value.
        if ((int) (f16 * cellIndex) < (int) (f16 * (cellIndex + 1))) {
            heightInt++;
        }
        // Mobile layouts put the whole vertical margin at the bottom, while other layouts split it
        // between top and bottom. Right and bottom take the remainder, e.g. margin 5 gives left 2
        // and right 3.
        if (layout == Layout.MOBILE_PORTRAIT || layout == Layout.MOBILE_LANDSCAPE) {
            leftInset = (int) (horizontalMargin / 2);
            topInset = 0;
            rightInset = (int) horizontalMargin - leftInset;
            bottomInset = (int) verticalMargin;
        } else {
            leftInset = (int) (horizontalMargin / 2);
            topInset = (int) (verticalMargin / 2);
            rightInset = (int) horizontalMargin - leftInset;
            bottomInset = (int) verticalMargin - topInset;
        }
        // EXACTLY makes the measured size ignore the incoming specs entirely.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(widthInt, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightInt, MeasureSpec.EXACTLY));
    }

    /**
     * Scale 1 and span 1 give an unscaled single cell; -1 marks "no override" for resolveValue.
     */
    private void initDefaults() {
        setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(false);
        setBackgroundDrawable(null);
        this.scale = 1;
        this.span = 1;
        this.overrideValue = -1;
    }

    public int getTopInset() {
        return topInset;
    }

    /**
     * Returns 0 when the key has no CalculatorView ancestor.
     */
    private float getParentPadding() {
        CalculatorView p = findGridParent();
        if (p == null) return 0;
        return (landscape) ? p.getBaseScale() : p.getDensity();
    }

    public float getScale() {
        return scale;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public boolean isCompact() {
        return compact;
    }

    /**
     * Uses the inset from the most recent onMeasure, so it is 0 before the first measure.
     */
    public int getContentHeight() {
        return getHeight() - bottomInset;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public int getContentWidth() {
        return getWidth() - rightInset;
    }

    public int getSpan() {
        return span;
    }

    public void setOverrideValue(int value) {
        this.overrideValue = value;
    }

    /**
     * Compact is assigned before initDefaults, which leaves it untouched.
     */
    public KeyButton(Context context, boolean compact) {
        super(context);
        this.compact = compact;
        initDefaults();
    }

    public void setCellIndex(int cellIndex) {
        this.cellIndex = cellIndex;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setDefaultValue(int value) {
        this.defaultValue = value;
    }

    /**
     * -1 is the sentinel, so -1 can never act as a real override.
     */
    public int resolveValue() {
        return overrideValue == -1 ? defaultValue : overrideValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getLeftInset() {
        return leftInset;
    }

}
