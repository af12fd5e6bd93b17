/*
 * Draws a unit-circle diagram of a trigonometric value on top of the axes drawn by AxisView.
 * setModel must be called before the first draw, because onDraw reads the model: it stores the
 * NumericOperation, picks the axis maximum and step values from its command and value, and passes
 * two evaluated values to setDataRange. onDraw takes the point's x from getOrigin and its y from
 * getValueLimit. It then draws the circle, the axes, an angle arc and the radius, vertical and
 * horizontal segments, thickening or recolouring the segment that matches SIN, COS or TAN. Each
 * segment is labelled at a spot chosen by labelPosition.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

import java.math.BigDecimal;

public final class ResultGraph extends AxisView {
    public static final String LABEL_THREE = "";
    public static final String LABEL_TWO = "";
    public static final String LABEL_ONE = "";
    private NumericOperation model;

    @Override
    public void onDraw(final Canvas canvas) {
        // A null solution means there is nothing to draw, so even the axes from super.onDraw are
        // skipped.
        final BigDecimal computeSolution = this.model.computeSolution();
        if (computeSolution == null) {
            return;
        }
        final CalculatorCommand command = this.model.getCommand();
        final float floatValue = this.getOrigin().floatValue();
        final float floatValue2 = this.getValueLimit().floatValue();
        // In pixels, (xOfCoordinate, yOfCoordinate) is the point and (xOfCoordinate2,
        // yOfCoordinate2) the origin; n is the length of one unit and serves as the circle radius.
        final float xOfCoordinate = this.xOfCoordinate(floatValue);
        final float yOfCoordinate = this.yOfCoordinate(floatValue2);
        final float xOfCoordinate2 = this.xOfCoordinate(0.0f);
        final float yOfCoordinate2 = this.yOfCoordinate(0.0f);
        final float n = this.xOfCoordinate(1.0f) - xOfCoordinate2;
        // b is true when the point lies right of the origin, and b2 when it lies above it, since
        // screen y grows downward; labelPosition uses them to push labels outward.
        final boolean b = xOfCoordinate > xOfCoordinate2;
        final boolean b2 = yOfCoordinate < yOfCoordinate2;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        this.applyStroke(paint, AppConstants.COLOR_SILVER_B, 0.5f);
        paint.setTextSize(
                UiUtils.resolveThemeTextSize(android.R.attr.textAppearanceSmall));
        // Style 2 is Typeface.ITALIC.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, 2));
        paint.setStyle(Paint.Style.STROKE);
        // The circle is drawn before super.onDraw, so the axes paint over it.
        canvas.drawCircle(xOfCoordinate2, yOfCoordinate2, n, paint);
        super.onDraw(canvas);
        this.applyStroke(paint, AppConstants.COLOR_BLACK_C, 1.0f);
        // The arc has a radius of 0.2 units. The solution is used directly as the sweep in
        // degrees, negated because Canvas.drawArc sweeps clockwise on screen; a solution of 30
        // gives -30, an on-screen counterclockwise turn.
        final float n2 = this.xOfCoordinate(0.2f) - xOfCoordinate2;
        float n3 = -computeSolution.floatValue();
        // For TAN with a negative direct value, the sweep is flipped back, so 30 becomes +30 and
        // the arc turns clockwise.
        if (this.model.getCommand() == CalculatorCommand.TAN && this.model.evaluateDirect()
                .signum() < 0) {
            n3 = -n3;
        }
        canvas.drawArc(new RectF(xOfCoordinate2 - n2, yOfCoordinate2 - n2, xOfCoordinate2 + n2,
                yOfCoordinate2 + n2), 0.0f, n3, false, paint);
        paint.setStyle(Paint.Style.FILL);
        // The radius line is skipped when the point is on the vertical axis, because it would
        // coincide with the vertical segment drawn next.
        if (xOfCoordinate != xOfCoordinate2) {
            if (command == CalculatorCommand.SIN || command == CalculatorCommand.COS) {
                this.applyStroke(paint, AppConstants.COLOR_MAROON, 2.0f);
            } else {
                this.applyStroke(paint, AppConstants.COLOR_BLACK_C, 1.0f);
            }
            canvas.drawLine(xOfCoordinate2, yOfCoordinate2, xOfCoordinate, yOfCoordinate, paint);
            final PointF labelPosition2 = this.labelPosition(xOfCoordinate2, yOfCoordinate2,
                    xOfCoordinate, yOfCoordinate, b, b2, xOfCoordinate2, yOfCoordinate2, "",
                    paint);
            canvas.drawText("", labelPosition2.x, labelPosition2.y, paint);
        }
        // The vertical segment runs from the horizontal axis up or down to the point; it is thick
        // for SIN and TAN.
        if (command == CalculatorCommand.SIN || command == CalculatorCommand.TAN) {
            this.applyStroke(paint, AppConstants.COLOR_BLACK_B, 3.0f);
        } else {
            this.applyStroke(paint, AppConstants.COLOR_BLACK_C, 1.0f);
        }
        canvas.drawLine(xOfCoordinate, yOfCoordinate2, xOfCoordinate, yOfCoordinate, paint);
        final PointF labelPosition3 = this.labelPosition(xOfCoordinate, yOfCoordinate2, xOfCoordinate,
                yOfCoordinate, b, b2, xOfCoordinate2, yOfCoordinate2, "", paint);
        canvas.drawText("", labelPosition3.x, labelPosition3.y, paint);
        // The horizontal segment runs along the axis from the origin to below or above the point;
        // it is thick for COS and maroon for TAN.
        if (command == CalculatorCommand.COS) {
            this.applyStroke(paint, AppConstants.COLOR_BLACK_B, 3.0f);
        } else if (command == CalculatorCommand.TAN) {
            this.applyStroke(paint, AppConstants.COLOR_MAROON, 2.0f);
        } else {
            this.applyStroke(paint, AppConstants.COLOR_BLACK_C, 1.0f);
        }
        canvas.drawLine(xOfCoordinate2, yOfCoordinate2, xOfCoordinate, yOfCoordinate2, paint);
        final PointF labelPosition4 = this.labelPosition(xOfCoordinate2, yOfCoordinate2,
                xOfCoordinate, yOfCoordinate2, b, b2, xOfCoordinate2, yOfCoordinate2, "",
                paint);
        canvas.drawText("", labelPosition4.x, labelPosition4.y, paint);
        // The cast truncates the dp conversion to whole pixels before the dashed line from the
        // vertical axis to the point is drawn.
        paint.setStrokeWidth((int) UiUtils.dpToPx(1.0f));
        paint.setColor(AppConstants.COLOR_SILVER);
        this.drawDashedLine(canvas, xOfCoordinate2, yOfCoordinate, xOfCoordinate, yOfCoordinate, paint);
    }

    public ResultGraph(final Context context, @Nullable final AttributeSet set) {
        super(context, set);
        this.initDefaults();
    }

    /**
     * For TAN with a value of 3, the maximum becomes about 1.1 times 3 and the steps are left as
     * they were, since 3 exceeds 2. With 0.5, the maximum is about 1.2 and the steps are reset.
     * With 0, neither the maximum nor the steps change. Every other command uses a fixed maximum
     * of 1.2 and fixed steps.
     */
    public void setModel(final NumericOperation operation) {
        this.model = operation;
        if (operation.getCommand() == CalculatorCommand.TAN) {
            final BigDecimal evaluateDirect = operation.evaluateDirect();
            if (evaluateDirect.signum() != 0) {
                final BigDecimal abs = evaluateDirect.abs();
                if (abs.compareTo(BigDecimal.ONE) == 1) {
                    this.setMaxValue(abs.multiply(BigDecimal.valueOf(1.100000023841858)));
                } else {
                    this.setMaxValue(BigDecimal.valueOf(1.2000000476837158));
                }
                if (abs.compareTo(NumericEngine.TWO) <= 0) {
                    this.setStepValues(BigDecimal.ONE,
                            BigDecimal.valueOf(0.10000000149011612), BigDecimal.valueOf(0.5));
                }
            }
        } else {
            this.setMaxValue(BigDecimal.valueOf(1.2));
            this.setStepValues(BigDecimal.ONE, BigDecimal.valueOf(0.10000000149011612),
                    BigDecimal.valueOf(0.5));
        }
        this.setDataRange(operation.evaluateResult(), operation.evaluateBigDecimal());
    }

    /**
     * Returns the text's baseline origin near the midpoint of the segment from (n, n2) to (n3,
     * n4). On a vertical segment, n7 centres the text vertically, and the text is set 8dp right of
     * the line when b and 8dp left of it otherwise. On a horizontal segment, the text is centred
     * horizontally and set 5dp below the line when b2 and above it otherwise.
     */
    private PointF labelPosition(final float n, final float n2, final float n3,
                                 final float n4, final boolean b, final boolean b2, final float n5,
                                 final float n6, final String str, final Paint paint) {
        final PointF pointF = new PointF();
        final float n7 = -(-paint.ascent() + paint.descent()) / 2.0f + -paint.ascent();
        final float measureText = paint.measureText(str);
        final PointF pointF2 = new PointF((n + n3) / 2.0f, (n2 + n4) / 2.0f);
        if (n == n3) {
            final float dpToPx = UiUtils.dpToPx(8.0f);
            pointF.y = pointF2.y + n7;
            // Keeps the text on its own side of the origin row n6: above it, the descent stays
            // above n6; below it, the ascent stays below n6, so the label never straddles the
            // horizontal axis.
            if (pointF.y < n6) {
                pointF.y = Math.min(pointF.y, n6 - paint.descent());
            } else {
                pointF.y = Math.max(pointF.y, n6 + -paint.ascent());
            }
            if (b) {
                pointF.x = n + dpToPx;
            } else {
                pointF.x = n - dpToPx - measureText;
            }
        } else if (n2 == n4) {
            pointF.x = pointF2.x - measureText / 2.0f;
            final float dpToPx2 = UiUtils.dpToPx(5.0f);
            if (b2) {
                pointF.y = n2 + dpToPx2 + -paint.ascent();
            } else {
                pointF.y = n2 - dpToPx2 - paint.descent();
            }
        } else {
            // On a slanted segment, the midpoint shifts by 8% of the other axis's span; spans 100
            // wide and 50 tall with the point up and right give an offset of (-4, -8).
            final float n8 = Math.abs(n4 - n2) * 0.08f;
            final float n9 = Math.abs(n3 - n) * 0.08f;
            if (b2) {
                pointF.y = pointF2.y - n9;
                if (b) {
                    pointF.x = pointF2.x - n8;
                } else {
                    pointF.x = pointF2.x + n8;
                }
            } else {
                pointF.y = pointF2.y + n9;
                if (b) {
                    pointF.x = pointF2.x - n8;
                } else {
                    pointF.x = pointF2.x + n8;
                }
            }
        }
        return pointF;
    }

    public NumericOperation getModel() {
        return this.model;
    }

    private void applyStroke(final Paint paint, final int color, final float px) {
        paint.setColor(color);
        paint.setStrokeWidth(UiUtils.dpToPx(px));
    }

    public ResultGraph(final Context context) {
        super(context);
        this.initDefaults();
    }

    public ResultGraph(final Context context, @Nullable final AttributeSet set, final int n) {
        super(context, set, n);
        this.initDefaults();
    }

    /**
     * Every constructor runs this, so the axis size is always 250dp.
     */
    private void initDefaults() {
        this.setAxisSizeDp(250);
    }
}
