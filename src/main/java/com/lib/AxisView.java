/*
 * Draws a pair of crossed axes inside a square of side axisLength, with arrowheads, minor and
 * major ticks, numeric labels, a title and a unit label. Both axes use the same value-to-pixel
 * scale: 0 is at the centre of the square, maxValue is at its right or top end, and -maxValue is
 * at its left or bottom end. onMeasure sets axisLength and then calls recomputeSteps, which fills
 * in maxValue and the step sizes. onDraw and the mapping methods depend on those values, so
 * setDataRange, setMaxValue and setStepValues must be called before the measure pass that should
 * use them.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/** A draw-only view for displaying real axis values. */
public class AxisView extends View {

    /**
     * Smaller paint used for exponents in scientific labels. It is created once, from the first
     * label paint passed to ensureTextPaint, and is then reused unchanged.
     */
    private Paint textPaint;
    /** Absolute maximum value. */
    private BigDecimal maxValue;
    /**
     * Set by setDataRange. When maxValue is not fixed, recomputeSteps derives it from these two
     * values, and onDraw uses their signs to choose which side of each axis the labels go on.
     */
    private BigDecimal valueLimit;
    private BigDecimal origin;

    /** Length of the axes in pixels. */
    private int axisLength;

    /**
     * Set by setMaxValue and setStepValues respectively. While a flag is true, recomputeSteps
     * keeps the caller's value instead of deriving it.
     */
    private boolean maxFixed;
    private boolean stepsFixed;

    /**
     * Value spacing between numeric labels, between ticks, and between the longer major ticks.
     * onDraw treats a tick as major when tick / majorStep is an integer.
     */
    private BigDecimal labelStep;
    private BigDecimal tickStep;
    private BigDecimal majorStep;

    private String title;
    private String unitLabel;
    private int axisSizeDp;

    /**
     * Five significant digits with HALF_UP rounding, shared by every BigDecimal division and
     * multiplication in this view.
     */
    private static MathContext mathContext = new MathContext(5, RoundingMode.HALF_UP);

    /**
     * Copies the given paint only when no exponent paint exists yet, so later calls with a
     * different paint have no effect.
     */
    private void ensureTextPaint(Paint paint) {
        if (textPaint != null) {
            return;
        }
        textPaint = new Paint(paint);
        textPaint.setAntiAlias(true);
        // The exponent text is drawn at 0.7777778 of the label size, so a 18px label paint gives a
        // 14px exponent.
        textPaint.setTextSize(0.7777778f * paint.getTextSize());
    }

    /**
     * This only stores the values. maxValue and the steps are recomputed on the next onMeasure.
     */
    public void setDataRange(BigDecimal origin, BigDecimal valueLimit) {
        this.origin = origin;
        this.valueLimit = valueLimit;
    }

    public AxisView(Context context) {
        super(context);
    }

    public AxisView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AxisView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BigDecimal getMaxValue() {
        return maxValue;
    }

    /** Sets the possible maximum of this view. */
    public void setMaxValue(BigDecimal maxValue) {
        // Only strictly positive maxima are accepted, because every value-to-pixel mapping divides
        // by maxValue.
        Assertions.check(maxValue.signum() == 1);
        this.maxValue = maxValue;
        this.maxFixed = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitLabel(String unitLabel) {
        this.unitLabel = unitLabel;
    }

    public void setAxisSizeDp(int axisSizeDp) {
        this.axisSizeDp = axisSizeDp;
    }

    public int getAxisSizeDp() {
        return axisSizeDp;
    }

    public BigDecimal getOrigin() {
        return origin;
    }

    public BigDecimal getValueLimit() {
        return valueLimit;
    }

    public void setStepValues(
            BigDecimal labelStep,
            BigDecimal tickStep,
            BigDecimal majorStep) {
        this.labelStep = labelStep;
        this.tickStep = tickStep;
        this.majorStep = majorStep;
        this.stepsFixed = true;
    }

    public BigDecimal getLabelStep() {
        return labelStep;
    }

    public BigDecimal getTickStep() {
        return tickStep;
    }

    public BigDecimal getMajorStep() {
        return majorStep;
    }

    /**
     * The first term centres the axis square horizontally, with integer division, and the second
     * term maps value/maxValue from the range -1..1 onto 0..axisLength. Example: width 500, no
     * padding, axisLength 400, maxValue 10: value 0 gives 50 + 200 = 250, value 10 gives 450, and
     * value -10 gives 50.
     */
    public float xOfValue(BigDecimal val) {
        return (getWidth() - getPaddingLeft() - getPaddingRight() - axisLength) / 2 +
                getPaddingLeft() +
                (axisLength + val.divide(maxValue, mathContext).floatValue() * axisLength) / 2;
    }

    /**
     * Larger values map higher on screen. With axisLength 400, maxValue 10 and top padding 0,
     * value 10 gives y 0, value 0 gives 200 and value -10 gives 400.
     */
    public float yOfValue(BigDecimal val) {
        return (axisLength - val.divide(maxValue, mathContext).floatValue() * axisLength) / 2 +
                getPaddingTop();
    }

    /**
     * Same mapping as xOfValue, but done in float arithmetic, so the five-digit rounding of
     * mathContext is not applied.
     */
    public float xOfCoordinate(float val) {
        return (getWidth() - getPaddingLeft() - getPaddingRight() - axisLength) / 2 +
                getPaddingLeft() +
                (axisLength + val / maxValue.floatValue() * axisLength) / 2;
    }

    public float yOfCoordinate(float val) {
        return (axisLength - val / maxValue.floatValue() * axisLength) / 2 +
                getPaddingTop();
    }

    /**
     * Converts a value length to a pixel distance from the centre, using half the axis per
     * maxValue. With maxValue 10 and axisLength 400, a value of 2.5 gives 50px.
     */
    public float toHalfLength(BigDecimal val) {
        return val.divide(maxValue, mathContext).floatValue() * axisLength / 2;
    }

    /** A length in values as pixels on the axes. */
    public float toPixels(BigDecimal val) {
        return toHalfLength(val);
    }

    public String getTitle() {
        return title;
    }

    public String getUnitLabel() {
        return unitLabel;
    }

    /**
     * This changes the caller's paint: it is left with a 3dp-on/3dp-off dash effect and the STROKE
     * style after the call.
     */
    public void drawDashedLine(Canvas canvas, float x_from, float y_from, float x_to, float y_to, Paint paint) {
        int repeatWidth = (int) UiUtils.dpToPx(3);
        DashPathEffect effect = new DashPathEffect(new float[] { repeatWidth, repeatWidth }, 0);
        paint.setPathEffect(effect);
        paint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        path.moveTo(x_from, y_from);
        path.lineTo(x_to, y_to);
        canvas.drawPath(path, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The axis starts at the requested dp size and can only shrink. A width constraint is
        // applied first and a height constraint second, so axisLength ends up as the smallest of
        // the three sizes. Example: if 250dp gives 500px, an EXACTLY width of 400 and an AT_MOST
        // height of 300 (no padding) give axisLength 300, width 400 and height 300.
        float px = UiUtils.dpToPx(axisSizeDp);
        this.axisLength = (int) px;
        int width;
        int height;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int pL = getPaddingLeft();
        int pT = getPaddingTop();
        int pR = getPaddingRight();
        int pB = getPaddingBottom();

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        if (wMode == MeasureSpec.AT_MOST) {
            this.axisLength = Math.min(axisLength, widthSize - pL - pR);
            width = pL + axisLength + pR;
        } else if (wMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            this.axisLength = Math.min(axisLength,
                    width - pL - pR);
        } else {
            // UNSPECIFIED width: take the full axis plus padding.
            width = pL + axisLength + pR;
        }

        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        if (hMode == MeasureSpec.AT_MOST) {
            this.axisLength = Math.min(axisLength, heightSize - pT - pB);
            height = pT + axisLength + pB;
        } else if (hMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            this.axisLength = Math.min(axisLength,
                    height - pT - pB);
        } else {
            height = pT + axisLength + pB;
        }

        // Steps are recomputed on every measure pass, after axisLength is final.
        setMeasuredDimension(width, height);
        recomputeSteps();
    }

    private void recomputeSteps() {
        NumericEngine handler = NumericEngine.getInstance();
        // maxValue is derived only when the caller has not fixed it and both range ends are known.
        // It is 1.3 times the hypotenuse of origin and valueLimit.
        if (!maxFixed && origin != null && valueLimit != null) {
            try {
                maxValue = handler.root(
                        handler.add2(
                                handler.powerUnbounded(origin, NumericEngine.TWO),
                                handler.powerUnbounded(valueLimit, NumericEngine.TWO)),
                        NumericEngine.TWO);
            } catch (CalculatorException ee) {
                // If the root computation fails, the larger of the two ends is used instead.
                if (valueLimit.compareTo(origin) == 1) {
                    maxValue = valueLimit;
                } else {
                    maxValue = origin;
                }
            }
            // 1.3f is widened to a double, so the factor is about 1.2999999523. The result is then
            // rounded to five digits. For example, origin 3 and valueLimit 4 give a root of 5, and
            // 5 × 1.2999999523 rounds to 6.5000.
            maxValue = maxValue.multiply(BigDecimal.valueOf(1.3f), mathContext);
        }
        // This fallback also covers a fixed range that was never set, so the divisions in the
        // mapping methods always have a nonzero divisor.
        if (maxValue == null || maxValue.compareTo(BigDecimal.ZERO) == 0) {
            maxValue = NumericEngine.FIVE;
        }
        if (stepsFixed) {
            return;
        }
        // digits is maxValue scaled by 10^-exponent. Its size picks the label step: 2, 1 or 5
        // times the tick step. The 5 case drops the tick step one power of ten. Example: with
        // exponent 0 and maxValue 6.5, digits 6.5 is above FIVE, so tickStep is 1 and labelStep is
        // 2. With 1.5, tickStep is 0.1 and labelStep is 0.5.
        int exponent = handler.getExponentOf(maxValue);
        BigDecimal digits = maxValue.multiply(BigDecimal.ONE.scaleByPowerOfTen(- exponent), mathContext);
        BigDecimal bigStep;
        if (digits.compareTo(NumericEngine.FIVE) == 1) {
            bigStep = NumericEngine.TWO;
        }
        else if (digits.compareTo(NumericEngine.TWO) == 1) {
            bigStep = BigDecimal.ONE;
        }
        else {
            bigStep = NumericEngine.FIVE;
            exponent--;
        }
        tickStep = BigDecimal.ONE.scaleByPowerOfTen(exponent);
        labelStep = bigStep.multiply(tickStep, mathContext);
        // Without a fixed step set, major ticks fall exactly on labelled values.
        majorStep = labelStep;
    }

    @Override
    public void onDraw(Canvas canvas) {
        NumericEngine handler = NumericEngine.getInstance();
        int axisLength = this.axisLength;
        // x is the left edge of the centred axis square, and y is its vertical centre, where the
        // horizontal axis is drawn. The vertical axis runs at x + axisLength / 2.
        int x = (getWidth() - getPaddingLeft() - getPaddingRight() - axisLength) / 2
                + getPaddingLeft();
        int y = axisLength / 2 + getPaddingTop();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float strokeWidth = (int) UiUtils.dpToPx(1);
        paint.setStrokeWidth(strokeWidth);

        paint.setStrokeWidth(strokeWidth);

        // Arrows.
        float reduceDp = UiUtils.dpToPx(5);
        // -16777216 is opaque black in ARGB form.
        paint.setColor(-16777216);

        // Vertical axis from the bottom to the top of the square. The next two lines form its
        // arrowhead: each runs reduceDp left or right and reduceDp down to the tip.
        canvas.drawLine(x + axisLength / 2,
                axisLength + getPaddingTop(),
                x + axisLength / 2,
                getPaddingTop(),
                paint);
        canvas.drawLine(x + axisLength / 2 - reduceDp,
                reduceDp + getPaddingTop(),
                x + axisLength / 2,
                getPaddingTop(),
                paint);
        canvas.drawLine(x + axisLength / 2 + reduceDp,
                reduceDp + getPaddingTop(),
                x + axisLength / 2,
                getPaddingTop(),
                paint);

        // Horizontal axis with its arrowhead at the right end.
        canvas.drawLine(x, y, x + axisLength, y, paint);
        canvas.drawLine(x + axisLength - reduceDp,
                y - reduceDp,
                x + axisLength,
                y,
                paint);
        canvas.drawLine(x + axisLength - reduceDp,
                y + reduceDp,
                x + axisLength,
                y,
                paint);

        // Ticks.
        BigDecimal tickX = firstTickValue();
        float nosLength = UiUtils.dpToPx(1.2f);
        float longLength = UiUtils.dpToPx(3);
        // Ticks run from the first tick value up to and including maxValue in tickStep increments.
        // The tick at zero is skipped because it sits on the crossing point.
        while (tickX.compareTo(maxValue) < 1) {
            if (!handler.isZero(tickX)) {
                float posX = xOfValue(tickX);
                // Ticks inside the arrowhead zone are not drawn, so they do not overlap the arrow.
                if (posX < x + axisLength - reduceDp) {
                    // A major tick, where tick / majorStep is an integer, extends 3dp on each side
                    // of the axis. A minor tick extends 1.2dp.
                    if (handler.isInteger(tickX.divide(majorStep, mathContext)))
                        canvas.drawLine(posX,
                                y - longLength,
                                posX,
                                y + longLength,
                                paint);
                    else
                        canvas.drawLine(posX,
                                y - nosLength,
                                posX,
                                y + nosLength,
                                paint);
                }
            }
            tickX = tickX.add(tickStep);
        }

        BigDecimal tickY = firstTickValue();
        while (tickY.compareTo(maxValue) < 1) {
            if (!handler.isZero(tickY)) {
                float posY = yOfValue(tickY);
                // Vertical-axis ticks skip the arrowhead zone at the top.
                if (posY > reduceDp + getPaddingTop()) {
                    if (handler.isInteger(tickY.divide(majorStep, mathContext))) {
                        canvas.drawLine(x + axisLength / 2 - longLength,
                                posY,
                                x + axisLength / 2 + longLength,
                                posY,
                                paint);
                    } else {
                        canvas.drawLine(x + axisLength / 2 - nosLength,
                                posY,
                                x + axisLength / 2 + nosLength,
                                posY,
                                paint);
                    }
                }
            }
            tickY = tickY.add(tickStep);
        }

        Paint valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(-16777216);
        float textSize = UiUtils.resolveThemeTextSize(android.R.attr.textAppearanceSmall);
        valuePaint.setTextSize(textSize);
        valuePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        float hGap = UiUtils.dpToPx(8);
        float hGap2 = UiUtils.dpToPx(10);
        float vGap = UiUtils.dpToPx(5);
        float titleGap = UiUtils.dpToPx(8);
        float beforeY;
        // X labels go below the horizontal axis (baseline lowered by the ascent) unless valueLimit
        // is negative or zero, in which case they go above it.
        if (valueLimit == null || handler.isPositive(valueLimit)) {
            beforeY = y + vGap - valuePaint.ascent();
        } else {
            beforeY = y - vGap - valuePaint.descent();
        }
        BigDecimal bigExp = firstLabelValue();
        float beforeX = x;
        while (bigExp.compareTo(maxValue) < 1) {
            if (!handler.isZero(bigExp)) {
                float valueX = xOfValue(bigExp);
                float deltaX = measureValueLabel(bigExp, valuePaint);
                float minX = valueX - (deltaX / 2);
                float desiredMaxX = minX + deltaX;
                // A label is drawn only if it starts more than hGap to the right of the end of the
                // last drawn label and ends before the arrowhead. Example: if the previous label
                // ended at 120 and hGap is 16, a label that starts at 130 is skipped.
                if ((minX > beforeX + hGap) && desiredMaxX < x + axisLength - reduceDp) {
                    beforeX = desiredMaxX;
                    drawValueLabel(canvas, minX, beforeY, bigExp, valuePaint);
                }
            }
            bigExp = bigExp.add(labelStep);
        }

        valuePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        float beforeY2;
        int drawAlign;
        // Y labels are right-aligned hGap to the left of the vertical axis unless origin is
        // negative or zero. In that case they start hGap to its right.
        if (origin == null || handler.isPositive(origin)) {
            drawAlign = 1;
            beforeY2 = x + axisLength / 2 - hGap;
        } else {
            drawAlign = 0;
            beforeY2 = x + axisLength / 2 + hGap;
        }
        // Lowering the baseline by half the ascent roughly centres each label on its tick.
        float vGap2 = (-valuePaint.ascent()) / 2;
        bigExp = firstLabelValue();
        while (bigExp.compareTo(maxValue) < 1) {
            if (!handler.isZero(bigExp)) {
                float valueY = yOfValue(bigExp) + vGap2;
                float beforeX2;
                if (drawAlign == 1) {
                    beforeX2 = beforeY2 - measureValueLabel(bigExp
                            , valuePaint);
                } else
                    beforeX2 = beforeY2;
                // Labels whose text would stick out of the top or bottom of the axis square are
                // not drawn.
                if (valueY >= getPaddingTop() - valuePaint.ascent()) {
                    if (valueY < axisLength + getPaddingTop() - valuePaint.descent())
                        drawValueLabel(canvas, beforeX2, valueY, bigExp, valuePaint);
                }
            }
            bigExp = bigExp.add(labelStep);
        }

        // Draw title and unit label.
        if (title != null) {
            float labelX, labelY;
            // The title sits at the right end of the horizontal axis, above it when valueLimit is
            // positive and below it otherwise.
            if (handler.isPositive(valueLimit)) {
                labelY = y - valuePaint.descent() - titleGap;

            } else {
                labelY = y - valuePaint.ascent() + titleGap;
            }
            labelX = x + axisLength - valuePaint.measureText(title);
            valuePaint.setTextSize(UiUtils.resolveThemeTextSize(android.R.attr.textAppearanceSmall));
            valuePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
            canvas.drawText(title, labelX, labelY, valuePaint);
        }
        if (unitLabel != null) {
            float labelX;
            // The unit label is placed beside the top of the vertical axis, on the side opposite
            // the Y labels' usual side for a positive origin.
            if (handler.isPositive(origin)) {
                labelX = x + axisLength / 2 + hGap2;
            } else {
                labelX = x + axisLength / 2 - hGap2 - valuePaint.measureText(unitLabel);
            }
            float labelY = getPaddingTop() - valuePaint.ascent();
            valuePaint.setTextSize(UiUtils.resolveThemeTextSize(android.R.attr.textAppearanceSmall));
            valuePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
            canvas.drawText(unitLabel, labelX, labelY, valuePaint);
        }

    }

    /**
     * Values at or above DECIMAL_MILLION, or below DECIMAL_MICRO, in magnitude are drawn as a
     * mantissa followed by a raised exponent. Other values are drawn with BigDecimal.toString.
     */
    private void drawValueLabel(
            Canvas canvas,
            float x,
            float y,
            BigDecimal value,
            Paint paint
    ) {
        BigDecimal absolute = value.abs();
        boolean tooBig = absolute.compareTo(AppConstants.DECIMAL_MILLION) >= 0;
        boolean tooSmall = absolute.compareTo(AppConstants.DECIMAL_MICRO) < 0;
        if (tooBig || tooSmall) {
            int exp = NumericEngine.getInstance().getExponentOf(value);
            // Shifting by the exponent leaves the mantissa. Trailing zeros are stripped, so a
            // mantissa of 2.5000 is shown as 2.5.
            BigDecimal mantissa = value.movePointLeft(exp).stripTrailingZeros();
            String mantissaString = String.valueOf(mantissa);
            canvas.drawText(mantissaString, x, y, paint);
            x += paint.measureText(mantissaString);

            String exponentPrefix = "";
            String exponentString = String.valueOf(exp);
            canvas.drawText(exponentPrefix, x, y, textPaint);
            x += textPaint.measureText(exponentPrefix);
            float descent = textPaint.descent();
            // The exponent baseline is raised by 0.35 of the exponent paint's full text height.
            canvas.drawText(exponentString,
                    x,
                    y - (-textPaint.ascent() + descent) * 0.35f,
                    textPaint);
            ensureTextPaint(paint);
        } else {
            canvas.drawText(String.valueOf(value), x, y, paint);
        }
    }

    /**
     * Returns the same width that drawValueLabel covers, which the X-label overlap check relies
     * on. The scientific form adds the exponent width measured with the smaller paint.
     */
    private float measureValueLabel(BigDecimal value, Paint paint) {
        BigDecimal absolute = value.abs();
        boolean tooBig = absolute.compareTo(AppConstants.DECIMAL_MILLION) >= 0;
        boolean tooSmall = absolute.compareTo(AppConstants.DECIMAL_MICRO) < 0;
        if (tooBig || tooSmall) {
            int exp = NumericEngine.getInstance().getExponentOf(value);
            BigDecimal bigExpart = value.movePointLeft(exp).stripTrailingZeros();

            String mantissaString = String.valueOf(bigExpart);
            float xDelta = paint.measureText(mantissaString);
            // The exponent paint must exist before it is used to measure below.
            ensureTextPaint(paint);

            String exponentString = String.valueOf(exp);
            xDelta += textPaint.measureText("");
            xDelta += textPaint.measureText(exponentString);
            return xDelta;
        } else {
            return paint.measureText(String.valueOf(value));
        }
    }

    /** Returns the most negative tick value that lies within the axis range. */
    private BigDecimal firstTickValue() {
        BigDecimal bigExp = BigDecimal.ZERO;
        NumericEngine handler = NumericEngine.getInstance();
        // Finds the first multiple of tickStep at or above maxValue, steps back once and negates
        // the result. With maxValue 6.5 and tickStep 1 the loop stops at 7, so the first tick is
        // -6. With maxValue exactly 10 it returns -9.
        while (bigExp.compareTo(maxValue) == -1) {
            bigExp = handler.add2(bigExp, tickStep);
        }
        bigExp = handler.subtract2(bigExp, tickStep);
        return handler.negate3(bigExp);
    }

    /** Returns the most negative label value that lies within the axis range. */
    private BigDecimal firstLabelValue() {
        BigDecimal bigExp = BigDecimal.ZERO;
        NumericEngine handler = NumericEngine.getInstance();
        // Same search as firstTickValue, using labelStep. With maxValue 6.5 and labelStep 2 the
        // loop stops at 8, so the first label is -6.
        while (bigExp.compareTo(maxValue) == -1) {
            bigExp = handler.add2(bigExp, labelStep);
        }
        bigExp = handler.subtract2(bigExp, labelStep);
        return handler.negate3(bigExp);
    }
}
