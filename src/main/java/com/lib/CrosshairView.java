/*
 * Shows one point on the axes, using the real part of an Expression as x and its imaginary part as
 * y. setPoint stores both parts and passes them to setDataRange, so an unfixed scale follows the
 * point from the next measure pass: for 3+4i, maxValue becomes 6.5. onDraw draws dashed guides
 * from each axis to the point, then the axes on top of them, then a dot. setPoint must be called
 * before the first draw, because onDraw maps both cursor values.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import java.math.BigDecimal;

/**
 * A {@link AxisView} that displays a vertical and horizontal line
 * depending on the value set with {@link #setPoint(Expression)}.
 */
public final class CrosshairView extends AxisView {

    private Expression point;
    private BigDecimal cursorX;
    private BigDecimal cursorY;

    public Expression getPoint() {
        return point;
    }

    /** Sets the point of intersection. */
    public void setPoint(Expression point) {
        this.point = point;
        cursorX = CommandFactory.getRealPart(point).getValue();
        cursorY = CommandFactory.getImaginaryPart(point).getValue();
        setDataRange(cursorX, cursorY);
    }

    public CrosshairView(Context context) {
        super(context);
        firstTickValue();
    }

    public CrosshairView(Context context,
                         @Nullable AttributeSet attrs) {
        super(context, attrs);
        firstTickValue();
    }

    public CrosshairView(Context context,
                         @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        firstTickValue();
    }

    /**
     * Shared constructor setup: a 250dp axis plus the title and unit label text.
     */
    private void firstTickValue() {
        setAxisSizeDp(250);
        setTitle(StringResources.format(CalculatorItem.xorDecode(""), new Object[0]));
        setUnitLabel(StringResources.format(BuildInfo.decodeString(""), new Object[0]));
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cX = xOfValue(cursorX);
        float cY = yOfValue(cursorY);

        float zX = xOfValue(BigDecimal.ZERO);
        float zY = yOfValue(BigDecimal.ZERO);

        Paint paint = new Paint();
        float strokeWidth = (int) UiUtils.dpToPx(1);
        paint.setStrokeWidth(strokeWidth);

        paint.setColor(AppConstants.COLOR_SILVER);
        // The guides are drawn before super.onDraw, so the axes, ticks and labels are painted over
        // them.
        drawDashedLine(canvas, cX, zY, cX, cY, paint);
        drawDashedLine(canvas, zX, cY, cX, cY, paint);

        super.onDraw(canvas);

        // A round cap with five times the line width makes drawPoint produce a filled round dot in
        // opaque black on top of everything else.
        paint.setColor(-16777216);
        paint.setStrokeWidth(strokeWidth * 5);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPoint(cX, cY, paint);
    }
}
