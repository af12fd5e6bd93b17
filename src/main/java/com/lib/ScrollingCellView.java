/*
 * Base for a horizontally scrolling Android cell whose subclasses draw the content and report item
 * height, full content width and arrow size. Touches go through a GestureDetectorCompat that calls
 * back into this class. Drags shift scrollOffset, taps go to a tap handler, the content or the
 * parent ListView, and long presses go to the ListView's long-click listener or the calculator
 * state. onDraw clamps scrollOffset, paints the background and edge arrows, then clips and
 * translates the canvas before drawContent, so subclasses draw in content coordinates.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;

public abstract class ScrollingCellView extends View implements GestureDetector.OnGestureListener {
    /**
     * Measured in dp. Once the horizontal drag since the last down event reaches this distance,
     * the parent is asked to stop intercepting touches.
     */
    private static final int DRAG_THRESHOLD = 20;
    private String themeName;
    private boolean mirrored;
    private boolean flingEnabled;
    private boolean dragging;
    /**
     * After clampScroll, zero or negative. The content is drawn shifted left by its magnitude.
     */
    private float scrollOffset;
    /**
     * Running total of scroll distances since the last onDown, used only to test the drag
     * threshold.
     */
    private PointF dragDelta;
    private GestureDetectorCompat gestureDetector;
    private TouchFilter tapHandler;
    private boolean showArrows;
    private AlignMode arrowAlignment;
    private boolean reserveArrowSpace;
    private float scale;

    public ScrollingCellView(Context context, String themeName, boolean flingEnabled, boolean mirrored) {
        super(context);
        init(context, themeName, flingEnabled, mirrored);
    }

    private void init(Context context, String themeName, boolean flingEnabled, boolean mirrored) {
        this.themeName = themeName;
        this.flingEnabled = flingEnabled;
        this.mirrored = mirrored;
        showArrows = true;
        arrowAlignment = AlignMode.F;
        reserveArrowSpace = false;
        dragging = false;
        scrollOffset = 0.0f;
        dragDelta = new PointF();
        gestureDetector = new GestureDetectorCompat(context, this);
        scale = 1.0f;
    }

    public abstract void drawContent(Canvas canvas);

    public abstract boolean onContentTap(PointF point);

    public abstract float getItemHeight();

    public abstract float getViewportWidth();

    public abstract float getArrowSize();

    public float getScale() {
        return this.scale;
    }

    public float getArrowWidth() {
        // Arrow size times 4/3, e.g. a size of 12 gives a width of 16.
        return (getArrowSize() / 3.0f) * 4.0f;
    }

    public ListView findParentListView() {
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ListView) {
                return (ListView) parent;
            }
        }
        return null;
    }

    public Renderer getStyle() {
        return UiUtils.findFragment(this.themeName);
    }

    public float getMirrorInset() {
        if (isMirrored()) {
            return UiUtils.dpToPx(8.0f);
        }
        return 0.0f;
    }

    public float getLeftInset() {
        return getMirrorInset() + getPaddingLeft();
    }

    public float getRightInset() {
        float inset = getMirrorInset() + getPaddingRight();
        // With reserveArrowSpace set, the right inset also holds the right arrow, so onDraw draws
        // that arrow there without narrowing the clip.
        return this.reserveArrowSpace ? inset + getArrowWidth() : inset;
    }

    public float getTopPadding() {
        return getPaddingTop();
    }

    public float getBottomPadding() {
        return getPaddingBottom();
    }

    public boolean isMirrored() {
        return this.mirrored;
    }

    public String getThemeName() {
        return this.themeName;
    }

    public boolean isShowArrows() {
        return this.showArrows;
    }

    public boolean isReserveArrowSpace() {
        return this.reserveArrowSpace;
    }

    public boolean isFlingEnabled() {
        return this.flingEnabled;
    }

    public boolean isDragging() {
        return this.dragging;
    }

    public float getScrollOffset() {
        return this.scrollOffset;
    }

    public TouchFilter getTapHandler() {
        return this.tapHandler;
    }

    public AlignMode getArrowAlignment() {
        return this.arrowAlignment;
    }

    public void setShowArrows(boolean showArrows) {
        this.showArrows = showArrows;
        invalidate();
    }

    public void setReserveArrowSpace(boolean reserveArrowSpace) {
        this.reserveArrowSpace = reserveArrowSpace;
    }

    public void setArrowAlignment(AlignMode arrowAlignment) {
        this.arrowAlignment = arrowAlignment;
    }

    public void setMode(AlignMode mode) {
        setArrowAlignment(mode);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTapHandler(TouchFilter tapHandler) {
        this.tapHandler = tapHandler;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Resets the drag total for each new gesture. Returning true lets the detector keep
        // delivering the events of this gesture.
        this.dragDelta.set(0.0f, 0.0f);
        disallowParentIntercept(false);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolling applies only when getViewportWidth exceeds the width left after insets.
        if (!isScrollable()) {
            return false;
        }
        this.dragDelta.x += distanceX;
        this.dragDelta.y += distanceY;
        if (Math.abs(this.dragDelta.x) >= UiUtils.dpToPx(DRAG_THRESHOLD)) {
            disallowParentIntercept(true);
        }
        // distanceX is positive when the finger moves left. Subtracting it makes the offset more
        // negative, and the content follows the finger.
        this.scrollOffset -= distanceX;
        invalidate();
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Tap routing: disabled views ignore the tap, a tap handler takes precedence, then the
        // content gets the point with the scroll offset removed, and finally the parent ListView
        // performs an item click for this row.
        if (!isEnabled()) {
            return false;
        }
        if (this.tapHandler != null) {
            return this.tapHandler.accept(e);
        }
        if (onContentTap(new PointF(e.getX() - this.scrollOffset, e.getY()))) {
            return true;
        }
        ListView parentList = findParentListView();
        if (parentList != null) {
            return parentList.performItemClick(this, parentList.getPositionForView(this), -1);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // The parent list's long-click listener takes precedence. Only without one, and only when
        // flinging is enabled, does the calculator state handle the long press.
        ListView parentList = findParentListView();
        if (parentList != null) {
            AdapterView.OnItemLongClickListener listener = parentList.getOnItemLongClickListener();
            if (listener != null) {
                listener.onItemLongClick(parentList, this, parentList.getPositionForView(this), -1);
                return;
            }
        }
        if (isFlingEnabled()) {
            UiUtils.getCalculatorState().handleLongPress();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        if (!this.flingEnabled) {
            return false;
        }
        // A fling is consumed only when CalcView.isSwipeDown accepts the start and end events.
        return CalcView.isSwipeDown(e1, e2);
    }

    /**
     * Acts only on true, and then asks the immediate parent to stop intercepting.
     */
    private void disallowParentIntercept(boolean disallow) {
        if (disallow) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawBackground(canvas);
        float contentWidth = getContentWidth();
        // Clamping first means the edge arrows below reflect the final offset. Example: width 300,
        // insets 10 and 10, content width 280 and viewport 400 give a minimum offset of -120.
        clampScroll(getViewportWidth(), contentWidth);
        float leftInset = getLeftInset();
        float topPad = getTopPadding();
        float bottomPad = getBottomPadding();
        float clipLeft = leftInset;
        float clipRight = contentWidth + leftInset;
        if (this.showArrows) {
            // An offset below zero means content is hidden on the left. The left arrow is drawn
            // and the clip starts after it.
            if (isAtEdge(true)) {
                clipLeft += getArrowWidth();
                drawArrow(canvas, true, leftInset);
            }
            if (isAtEdge(false)) {
                float arrowWidth = 0.0f;
                // Without reserved space, the right arrow overlaps the content area, so the clip
                // is narrowed by its width.
                if (!this.reserveArrowSpace) {
                    arrowWidth = getArrowWidth();
                }
                clipRight -= arrowWidth;
                drawArrow(canvas, false, (contentWidth + leftInset) - arrowWidth);
            }
        }
        // save and restore keep the clip and translation from affecting anything drawn after the
        // content.
        canvas.save();
        canvas.clipRect(clipLeft, topPad, clipRight, getHeight() - bottomPad, Region.Op.INTERSECT);
        canvas.translate(leftInset + this.scrollOffset, topPad);
        drawContent(canvas);
        canvas.restore();
    }

    public void drawBackground(Canvas canvas) {
        if (isMirrored()) {
            Paint bgPaint = new Paint();
            // The pressed state takes its color from a color-state resource, and the normal state
            // takes theme color "56".
            int color = isPressed() ? getResources().getColorStateList(2130968614).getColorForState(PRESSED_FOCUSED_STATE_SET, 0) : UiUtils.findFragment(this.themeName).getColor("56").intValue();
            bgPaint.setColor(color);
            canvas.drawRect(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), bgPaint);
        }
    }

    public void drawArrow(Canvas canvas, boolean leftArrow, float startX) {
        int color = getStyle().getColor("57");
        Paint arrowPaint = new Paint();
        arrowPaint.setColor(color);
        arrowPaint.setStyle(Paint.Style.FILL);
        float arrowSize = getArrowSize();
        float xPos = leftArrow ? startX : startX + getArrowWidth();
        // The tip sits arrowSize above the bottom of the item row. The triangle spans arrowSize
        // both above and below the tip.
        float yPos = (getTopPadding() + getItemHeight()) - arrowSize;
        Path arrowPath = new Path();
        arrowPath.moveTo(xPos, yPos);
        // The left arrow's tip is at startX and its base lies arrowSize to the right. The right
        // arrow's tip is at startX plus the arrow width and its base lies to the left.
        arrowPath.lineTo(leftArrow ? xPos + arrowSize : xPos - arrowSize, yPos - arrowSize);
        arrowPath.lineTo(leftArrow ? xPos + arrowSize : xPos - arrowSize, yPos + arrowSize);
        arrowPath.lineTo(xPos, yPos);
        canvas.drawPath(arrowPath, arrowPaint);
    }

    public void clampScroll(float viewportWidth, float contentWidth) {
        // Limits the offset to contentWidth minus viewportWidth at the far end. It is then forced
        // to zero if positive or if arrows are hidden, so hiding arrows also disables scrolling.
        // Example: -150 becomes -120 with the numbers above.
        if (this.scrollOffset < contentWidth - viewportWidth) {
            this.scrollOffset = contentWidth - viewportWidth;
        }
        if (this.scrollOffset > 0.0f || !this.showArrows) {
            this.scrollOffset = 0.0f;
        }
    }

    public float getContentWidth() {
        return (((float) getMeasuredWidth()) - getLeftInset()) - getRightInset();
    }

    public boolean isScrollable() {
        return getContentWidth() < getViewportWidth();
    }

    public void scrollForward() {
        // Steps by 4 times the width scale. Running past either end is corrected by clampScroll on
        // the next draw.
        this.scrollOffset += UiUtils.getWidthScale(this.mirrored) * 4.0f;
        invalidate();
    }

    public void scrollBackward() {
        this.scrollOffset -= UiUtils.getWidthScale(this.mirrored) * 4.0f;
        invalidate();
    }

    public void scrollToEnd() {
        // A huge negative offset that clampScroll pulls to the far end on the next draw. When the
        // content fits, the limit is positive and is then reset to zero.
        this.scrollOffset = -2.1474836E9f;
        invalidate();
    }

    public void resetScroll() {
        this.scrollOffset = 0.0f;
        invalidate();
    }

    public boolean isAtEdge(boolean leftEdge) {
        if (leftEdge) {
            if (this.scrollOffset < 0.0f) {
                return true;
            }
            return false;
        } else if (this.scrollOffset > getContentWidth() - getViewportWidth()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks up the parent chain and returns the first ContainerView, or null when there is none.
     */
    public ContainerView findAncestorHost() {
        ViewParent current = getParent();
        while (current != null) {
            if (current instanceof ContainerView) {
                return (ContainerView) current;
            }
            current = current.getParent();
        }
        return null;
    }
}
