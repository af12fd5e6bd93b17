/*
 * Plots complex values from a list of IterationExpression items on an axis view, with the real
 * part placed horizontally and the imaginary part vertically. setPoints stores the list and sets
 * the data range from the first item, so it must get a non-empty list before the view draws.
 * onDraw draws a thin silver circle around the origin whose radius comes from the first item. It
 * then lets the axis superclass draw over that circle, and last draws each item as a round black
 * dot.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public final class PointMarkerView extends AxisView {

    /**
     * Null until setPoints runs; onDraw and recomputeSteps read it with no null check.
     */
    private List points;

    /** Set the list of points to draw on canvas */
    public void setPoints(List points) {
        this.points = points;

        // set data range from the first point
        Expression any = ((IterationExpression) points.get(0)).getCache();
        EditableNumber num = CommandFactory.getRealPart(any);
        EditableNumber den = CommandFactory.getImaginaryPart(any);
        setDataRange(CommandFactory.getNumberValue(num), CommandFactory.getNumberValue(den));
    }

    /** Radius of the circle in pixels, taken from the magnitude of the first point */
    private float recomputeSteps() {
        // Converts the first item to a complex value in degree mode and maps the numerator of that
        // result to pixels.
        return toPixels(ExpressionSimplifier.getInstance().toComplexValue(
                ((IterationExpression) points.get(0)).getCache(), TrigonometricMode.DEGREE).numerator);
    }

    /** Sets the axis size and labels */
    private void firstTickValue() {
        setAxisSizeDp(250);
        setTitle(StringResources.format(DisplayElement.decodeString((Object) "")));
        setUnitLabel(StringResources.format(ClipboardUtils.decodeString((Object) "")));
    }

    public PointMarkerView(Context context) {
        super(context);
        firstTickValue();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float sx = xOfValue(BigDecimal.ZERO);
        float sy = yOfValue(BigDecimal.ZERO);

        Paint p = new Paint();
        // One dp in whole pixels; the circle uses it as stroke width and the dots use five times
        // it, so if it comes out as 2 px the dots are 10 px wide.
        int extra = (int) UiUtils.dpToPx(1.0f);
        p.setStrokeWidth(extra);

        p.setColor(AppConstants.COLOR_SILVER);
        p.setStyle(Paint.Style.STROKE);
        float steps = recomputeSteps();
        canvas.drawCircle(sx, sy, steps, p);

        super.onDraw(canvas);

        // now draw the points
        Paint pointPaint = new Paint();
        pointPaint.setColor(Color.BLACK);
        pointPaint.setStrokeWidth(5f * (float) extra);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);

        Iterator it = points.iterator();
        while (it.hasNext()) {
            IterationExpression item = (IterationExpression) it.next();
            drawPoint(canvas, item.getCache(), pointPaint);
        }
    }

    public PointMarkerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        firstTickValue();
    }

    public PointMarkerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        firstTickValue();
    }

    private void drawPoint(Canvas canvas, Expression any, Paint pointPaint) {
        EditableNumber num = CommandFactory.getRealPart(any);
        EditableNumber den = CommandFactory.getImaginaryPart(any);

        // The local names are swapped: y holds the horizontal pixel from the real part and x the
        // vertical pixel from the imaginary part, matching drawPoint's (x, y) order.
        float y = xOfValue(CommandFactory.getNumberValue(num));
        float x = yOfValue(CommandFactory.getNumberValue(den));

        canvas.drawPoint(y, x, pointPaint);
    }
}
