package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

/**
 * View that draws its text horizontally centered, laid out with
 * {@link FormulaRenderer}.
 *
 * Properties:
 *   textSizeDp     — text size in dp units
 *   text           — display string
 *   typefaceStyle  — typeface style, bold by default
 */
public final class TextLabelView extends View {

    private static final String EMPTY = "";

    private int textSizeDp;
    private int textSize;
    private int textWidth;
    public String text;
    public float measuredHeight;
    private int typefaceStyle = Typeface.BOLD;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        LabeledValue2 style = UiUtils.getDefaultFragment().getTextStyle("65");
        String displayText = this.text != null ? this.text : EMPTY;
        FormulaRenderer layout = new FormulaRenderer(
                displayText, style.getName(), style.getName(), style.getName(),
                this.textSize, 0, null, this.typefaceStyle);

        layout.layout();
        int width = Math.max(this.textWidth, (int) layout.getMaxLineWidth())
                + this.getPaddingLeft() + this.getPaddingRight();
        this.measuredHeight = layout.getFirstLineHeight();
        int height = (int) (this.measuredHeight
                + layout.getFirstLineWidth()) + this.getPaddingTop() + this.getPaddingBottom();

        this.setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void onDraw(Canvas canvas) {
        LabeledValue2 style = UiUtils.getDefaultFragment().getTextStyle("65");
        String displayText = this.text != null ? this.text : EMPTY;
        FormulaRenderer layout = new FormulaRenderer(
                displayText, style.getName(), style.getName(), style.getName(),
                this.textSize, this.getResources().getColor(android.R.color.black),
                null, this.typefaceStyle);

        layout.layout();
        float lineWidth = layout.getMaxLineWidth();
        float centerOffset = ((float) this.getWidth()
                - (float) this.getPaddingLeft() - (float) this.getPaddingRight() - lineWidth) / 2.0F;
        layout.draw(canvas,
                (float) this.getPaddingLeft() + centerOffset,
                this.getPaddingTop());
    }

    public TextLabelView(Context context) {
        super(context);
    }

    /**
     * Returns the text size in dp units.
     *
     * @return the dp value
     */
    public int getTextSizeDp() {
        return this.textSizeDp;
    }

    /**
     * Returns the displayed text.
     *
     * @return the current text string
     */
    public String getText() {
        return this.text;
    }

    /**
     * Sets the text size in dp and recomputes the text metrics.
     *
     * @param dpSize the desired text size in dp
     */
    public void setTextSizeDp(int dpSize) {
        this.textSizeDp = dpSize;
        this.updateTextMetrics();
    }

    /**
     * Updates the displayed text. Does not trigger re-measurement.
     *
     * @param text the new display string
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets the typeface style used for measuring and drawing.
     *
     * @param typefaceStyle a {@link Typeface} style
     */
    public void setTypefaceStyle(int typefaceStyle) {
        this.typefaceStyle = typefaceStyle;
    }

    /**
     * Sets the padding and recomputes text metrics.
     *
     * @param left   left padding in pixels
     * @param top    top padding in pixels
     * @param right  right padding in pixels
     * @param bottom bottom padding in pixels
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        this.updateTextMetrics();
    }

    /**
     * Returns the current typeface style.
     *
     * @return the {@link Typeface} style
     */
    public int getTypefaceStyle() {
        return this.typefaceStyle;
    }

    /**
     * Measures the text width using the active typeface and updates the
     * minimum width constraint. Called after size or padding changes.
     */
    private void updateTextMetrics() {
        this.textSize = UiUtils.resolveThemeTextSize(this.textSizeDp);
        Paint paint = new Paint();
        paint.setTextSize((float) this.textSize);
        paint.setTypeface(Typeface.create(
                Typeface.DEFAULT, this.typefaceStyle));
        String measureText = EMPTY;
        this.textWidth = (int) paint.measureText(measureText);
        int minWidth = this.textWidth
                + this.getPaddingLeft() + this.getPaddingRight();
        this.setMinimumWidth(minWidth);
    }
}
