package com.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A display element under the names that the views drawn in text sizes use: the text size is the
 * element's scale, the node is the expression it shows, measure and drawNode lay it out and draw
 * it, and the cursor moves up, down or to a touched place through the element's touch calls.
 */
public abstract class NodeView extends DisplayElement {

    public NodeView(CalcViewState context) {
        super(context);
    }

    public abstract void measure();

    public abstract void drawNode(Canvas canvas, String colorKey);

    @Override
    public void layoutContent() {
        measure();
    }

    @Override
    public void drawContent(Canvas canvas, String colorKey) {
        drawNode(canvas, colorKey);
    }

    /** Moves the cursor to the part below the location; false when there is none. */
    public boolean moveCursorDown(PointF location) {
        // Calls the superclass directly. Calling isHit here would come back through the override
        // and recurse without end.
        return super.isHit(location);
    }

    /** Moves the cursor to the part above the location; false when there is none. */
    public boolean moveCursorUp(PointF location) {
        // Calls super.handleTouch for the same reason: handleTouch is routed back to this method.
        return super.handleTouch(location);
    }

    /** Puts the cursor where the location (relative to this view) falls. */
    public void placeCursor(PointF location) {
        // Calls super.routeTouch because routeTouch is routed back here.
        super.routeTouch(location);
    }

    /**
     * The DisplayElement touch calls are forwarded to the NodeView names, so a subclass overrides
     * only moveCursorDown, moveCursorUp or placeCursor.
     */
    @Override
    public boolean isHit(PointF location) {
        return moveCursorDown(location);
    }

    @Override
    public boolean handleTouch(PointF location) {
        return moveCursorUp(location);
    }

    @Override
    public void routeTouch(PointF location) {
        placeCursor(location);
    }

    public Expression getNode() {
        return getChildren();
    }

    public float getTextSize() {
        return getScale();
    }

    public void setTextSize(float textSize) {
        setScale(textSize);
    }

    public void prepareMeasure() {
        updatePaint();
    }

    public float ratioOf(Paint paint, float ratio) {
        return scaleWidth(paint, ratio);
    }

    /** The colour key to draw in: the error or the active key when they apply, else the given key. */
    public String resolveColor(String colorKey, boolean active, boolean separated) {
        return filterText(colorKey, active, separated);
    }

    public boolean highlightColor(boolean requireStandalone) {
        return isActive(requireStandalone);
    }

    public Paint paintFor(Paint paint, String colorKey) {
        return withColor(paint, colorKey);
    }

    /** Draws a child that the canvas has already been moved to. */
    public void drawChildNode(Canvas canvas, NodeView child, String colorKey) {
        // Goes through drawIfVisible, so a child that is not visible is skipped.
        drawIfVisible(canvas, child, colorKey);
    }

    public void drawText(Canvas canvas, float x, String text, String colorKey) {
        drawTextColored(canvas, x, text, colorKey);
    }
}
