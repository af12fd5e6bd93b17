/*
 * Renders a calculator entry as a tree of DisplayElement boxes, places that tree vertically, and
 * draws a highlight over the cursor position. Setters for the entry, base and scale mark the tree
 * dirty and request layout. onMeasure then calls updateLayout, which rebuilds the tree through
 * buildRoot only when needed, lays it out, recomputes itemHeight and the cached cursor rectangle,
 * and restarts the blinker. Touches go to the gesture detector when one exists; onContentTap
 * converts a tap into root coordinates and routes it into the tree. Layout, measuring, drawing and
 * tap routing all hold CalculatorEngine.LOCK while they touch the tree.
 */
package com.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;
import com.calculator.fx570es.casiocalculator.view.upgrade.UpgradeActivity;

public final class OverlayView extends ScrollingCellView
        implements View.OnFocusChangeListener {

    /**
     * Passed to ExpressionConverter.toDisplayUnitsFromIndex in updatePaint, and only for mirrored
     * views.
     */
    private static final int TEXT_APPEARANCE_ATTR = android.R.attr.textAppearanceMedium;

    private static final float CURSOR_INSET = 3.f;
    /**
     * Multiplies the paint ascent to give the minimum baseline depth in updateLayout for FIXED and
     * BOTH alignment.
     */
    private static final float LINE_SCALE = 2.4f;
    /**
     * Multiplies ascent plus descent in computeLineHeight, and the ascent alone for itemHeight
     * when there is no root.
     */
    private static final float ASCENT_SCALE = 3.6f;
    /**
     * In dp, added to both top and bottom padding, and only in mirrored mode.
     */
    private static final float PREVIEW_INSET = 5.f;

    /**
     * Extra pixels added to the measured width whenever the width spec is not EXACTLY.
     */
    private static final float MARGIN = 3.f;

    /**
     * Set by updatePaint (1 unless mirrored) and applied to the root on every layout pass.
     */
    private float fontScale;

    /**
     * Width and height scales that updateLayout saw last; a difference on the next pass recreates
     * the paint and forces a layout.
     */
    private float lastSize = 0.f;
    private float lastPadding = 0.f;

    private DisplayElement root;

    private Paint basePaint;

    private CalculatorController controller;

    /**
     * The root baseline in view coordinates, set by updateLayout; drawPlaceholderText uses it as
     * the hint text baseline.
     */
    private float itemHeight;

    /**
     * Cache key for cursorRect: the node and its index when the rectangle was last computed, with
     * index -1 meaning no node.
     */
    private Expression currentNode;
    private int nodeIndex;
    private RectF cursorRect;


    private CalculatorError error;
    private CalculatorEntry entry;

    private NBase base;

    /**
     * The detector is created only in setGesturesEnabled; once set it is not cleared, so
     * onTouchEvent keeps routing through it.
     */
    private boolean gesturesEnabled;
    private GestureDetectorCompat gestureDetector;

    /**
     * needsLayout asks for a relayout of the existing tree, layoutDirty for a rebuild through
     * buildRoot; updateLayout clears both.
     */
    private boolean needsLayout;
    private boolean layoutDirty;
    /**
     * Recomputed by refreshCursor: true only while the expression is active and the command is
     * INPUT.
     */
    private boolean blinkEnabled;
    private boolean focusEnabled;

    /**
     * Runnable that refreshCursor posts with a 700 ms delay.
     */
    private CursorBlinker cursorBlinker = new CursorBlinker(this, null);

    public OverlayView(Context context, String theme, boolean attached, boolean mirrored) {
        super(context, theme, attached, mirrored);

        // Sets both layout flags so the first updateLayout builds the tree.
        resetState();
    }

    /**
     * Static accessors give other classes read access to private cursor state; getCursorRect may
     * recompute the cached rectangle.
     */
    public static RectF getCursorRect(OverlayView view) {
        return view.currentCursorRect();
    }

    public static CursorBlinker getCursorBlinker(OverlayView view) {
        return view.cursorBlinker;
    }

    public static boolean isBlinkEnabled(OverlayView view) {
        return view.blinkEnabled;
    }

    /**
     * Registers the view as its own focus listener, so refreshFocus runs on every focus change.
     */
    private void resetState() {

        needsLayout = true;
        layoutDirty = true;

        base = NBase.DEFAULT;
        root = null;

        focusEnabled = false;
        gesturesEnabled = false;
        blinkEnabled = false;

        cursorRect = null;
        currentNode = null;
        nodeIndex = 0;

        updatePaint();
        setOnFocusChangeListener(this);
    }

    /**
     * Chooses one of two decoders according to whether the stored layout is ALTERNATE, then
     * formats the result. getTextStartX and drawPlaceholderText both call this, so the width they
     * measure matches the text they draw.
     */
    private String getDisplayText() {
        ConstantMemory prefs = ConstantMemory.getInstance();
        boolean decode = prefs.getLayout() == Layout.ALTERNATE;
        String raw = decode ? ExpressionProcessor.decodeString("") : ExpressionEvaluator2.toXorString("");
        return StringResources.format(raw);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Set after the framework request so that the next updateLayout runs even when the content
        // is unchanged.
        needsLayout = true;
    }

    public void setFocusEnabled(boolean focusEnabled) {
        this.focusEnabled = focusEnabled;
        // The view becomes focusable only when mirrored; otherwise focusEnabled still controls
        // cursor display and tap handling.
        boolean allowFocus = focusEnabled && isMirrored();
        setFocusable(allowFocus);
        setFocusableInTouchMode(allowFocus);
    }

    public void setBase(NBase base) {
        this.base = base;
        // The base is handed to ExpressionConverter in buildRoot, so the tree must be rebuilt
        // rather than only laid out again.
        layoutDirty = true;
        requestLayout();
    }

    public NBase getBase() {
        return base;
    }

    public void setError(CalculatorError error) {
        this.error = error;
    }

    public DisplayElement getRoot() {
        return root;
    }

    /**
     * Builds the paint from the style using the current layout preference and scale; resetState
     * calls it, and updateLayout calls it when the display scales change.
     */
    private void updatePaint() {
        basePaint = getStyle()
                .createPaint("", "",
                        ConstantMemory.getInstance().getLayout(),
                        getScale());
        float scale = 1.f;
        if (isMirrored()) {
            scale = ExpressionConverter.toDisplayUnitsFromIndex(TEXT_APPEARANCE_ATTR);
        }
        fontScale = scale;
    }

    @Override
    public void forceLayout() {
        needsLayout = true;
        super.forceLayout();
    }


    public CalculatorEntry getEntry() {
        return entry;
    }

    public void setEntry(CalculatorEntry entry) {
        this.entry = entry;
        layoutDirty = true;
        requestLayout();
    }

    public void setGesturesEnabled(boolean gesturesEnabled) {
        this.gesturesEnabled = gesturesEnabled;

        // Checks the combined condition, not just the flag, and gives up the reserved arrow space
        // once gestures are active.
        if (isGestureEnabled()) {
            setReserveArrowSpace(false);
            gestureDetector = new GestureDetectorCompat(getContext(), this);
        }
    }

    public boolean areGesturesEnabled() {
        return gesturesEnabled;
    }

    public void setController(CalculatorController controller) {
        this.controller = controller;
    }


    private boolean isGestureEnabled() {
        return gesturesEnabled && FeatureFlags.isModeHyp()
                && !isMirrored();
    }

    public boolean hasError() {
        return error != null && error != CalculatorError.NONE;
    }

    public boolean isFocusEnabled() {
        return focusEnabled;
    }

    /**
     * While a detector exists, super never sees the events; the detector was given this view as
     * its listener, so taps come back through onSingleTapUp.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Checks in order: request focus, let the host handle a detail tap, then check for a tap in
     * the hint area, and fall back to super only if nothing consumed the tap. For example, with
     * width 400 and a hint 120 px wide, taps at x of 280 or more launch the upgrade screen.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        boolean consumed;
        if (isFocusable()) {
            requestFocus();
        }
        consumed = false;
        int x = (int) event.getX();
        int y = (int) event.getY();

        ContainerView host = findAncestorHost();
        if (host != null && host.handleDetailTap(this, x, y)) {
            consumed = true;
        } else if (gestureDetector != null) {
            // A tap on the hint text at the right edge opens the upgrade screen
            if (isGestureEnabled() && x >= (int) getTextStartX()) {
                String raw = ExpressionEvaluator2.toXorString("");
                UpgradeActivity.launch(raw);
                consumed = true;
            }
        }

        if (!consumed) {
            consumed = super.onSingleTapUp(event);
        }
        return consumed;
    }


    public void refreshFocus() {
        UiUtils.hideKeyboard(this);
        // Assumes the context is an Activity; the cast fails otherwise.
        Window window = ((Activity) getContext()).getWindow();
        UiUtils.applyImmersiveMode(window);
        if (controller != null) {
            // The controller's editing state follows whether this view holds focus.
            controller.setEditing(isFocused());
        }
    }


    /**
     * Returns true only when focus is enabled. Requires a non-null entry. In a non-mirrored view
     * showing a finished result, edit mode is left and the tree is rebuilt and laid out at once,
     * so the tap is routed into the new tree.
     */
    @Override
    public boolean onContentTap(PointF relative) {
        if (isFocusEnabled()) {
            synchronized (CalculatorEngine.LOCK) {
                if (!isMirrored()) {
                    CalculatorEngine core = CalculatorEngine.getInstance();
                    CalculatorMode mode = core.getCalculatorMode();
                    if (mode == CalculatorMode.RESULT
                            && entry.getCommand() != CalculatorCommand.INPUT) {
                        ((FxCalculatorEngine) core).exitEditMode();
                        root = buildRoot(root);
                        requestLayout();
                        updateLayout(Float.NaN);
                    }
                }

                requestLayout();

                if (root != null &&
                        root.getChildren() != null) {
                    root.getChildren().resetAll();
                    PointF probe = new PointF();


                    // Moves the tap from view coordinates into root coordinates. For example,
                    // relative (50, 20) with left inset 6, top padding 4 and root at (0, 10) gives
                    // probe (44, 6).
                    probe.x = (relative.x - getLeftInset() - root.getPosition().x);
                    probe.y = (relative.y - getTopPadding() - root.getPosition().y);

                    root.routeTouch(probe);
                }

                // If routing the tap selected no node, the cursor is attached to the top
                // expression and placed at its end.
                if (entry.getFirstNode() == null) {
                    Expression top = entry.getExpression();
                    entry.attachTo(top);
                    top.selectLast();
                }

                refreshCursor();
                LifecycleLogger.appendText(ExpressionProcessor.decodeString("") + entry.getExpression());
                return true;
            }
        }
        return false;
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        // buildRoot passes getScale to the converter, so a scale change needs a full rebuild.
        layoutDirty = true;
        requestLayout();
    }

    /**
     * Works only for INPUT entries with focus enabled. Scrolls horizontally inside this view
     * first, then vertically in the host's ScrollView. The cursor rectangle is in root coordinates
     * and is compared against both scroll positions without conversion.
     */
    public void scrollCursorIntoView() {
        if (!isFocusEnabled() ||
                getEntry().getCommand() != CalculatorCommand.INPUT) {
            return;
        }

        final float LEFT_ADJUST = 0;
        final float RIGHT_ADJUST = 0;


        if (isShowArrows()) {
            RectF bounds = currentCursorRect();
            if (bounds != null) {
                float offset = getScrollOffset();
                float viewWidth = getContentWidth();
                float arrow = getArrowWidth();

                // The edge limits leave room for an arrow drawn at that edge; the right arrow is
                // not counted when space for it is already reserved.
                float leftLimit = isAtEdge(true) ? arrow : LEFT_ADJUST;
                float rightLimit = isAtEdge(false) && !isReserveArrowSpace() ? arrow : RIGHT_ADJUST;

                if (bounds.left + offset < leftLimit) {
                    float newOffset = leftLimit - bounds.left;
                    setScrollOffset(newOffset);
                } else if (bounds.right + offset > viewWidth - rightLimit) {
                    float newOffset = (viewWidth - rightLimit) - bounds.right;
                    setScrollOffset(newOffset);
                }
            }
        }
        ContainerView host = findAncestorHost();
        if (host != null) {
            RectF bounds = currentCursorRect();
            if (bounds != null) {
                ScrollView parent = host.getScrollView();
                int viewHeight = parent.getHeight();
                int scrollAmount = parent.getScrollY();
                // The top edge is tested first, so a cursor taller than the scroll view is aligned
                // to its top.
                if (bounds.top < scrollAmount) {
                    parent.scrollTo(0, (int) bounds.top);
                } else if (bounds.bottom >= scrollAmount + viewHeight) {
                    int newScroll = (int) bounds.bottom - viewHeight;
                    parent.scrollTo(0, newScroll);
                }
            }
        }
    }

    /**
     * Acts only on EditableNumber nodes whose user data is a WrappedLineView and ignores all other
     * nodes. It redraws the digits in the current base and then requests layout.
     */
    public void renderNode(Expression node) {
        Object payload = node.getUserData();
        if ((node instanceof EditableNumber)
                && (payload != null)
                && (payload instanceof WrappedLineView)) {
            EditableNumber leaf = (EditableNumber) node;
            WrappedLineView view = (WrappedLineView) payload;
            ExpressionConverter.renderWithNotation(
                    leaf.getBuffers(), view, base, true);
            requestLayout();
        }
    }

    /**
     * Fills the cursor rectangle with the base paint's colour. REPLACE drops any clip the caller
     * set, including the INTERSECT clip left by drawPlaceholderText. The new clip covers the
     * visible part of the host's scroll view, or the full height without a host, and reaches one
     * cursor width beyond the content on each side, shifted by the scroll offset and the arrow
     * space.
     */
    private void drawCursorHighlight(Canvas canvas) {
        RectF bounds = currentCursorRect();
        if (bounds != null) {
            Paint paint = new Paint(basePaint);
            paint.setStyle(Paint.Style.FILL);
            canvas.save();
            ScrollView scrollView = null;
            ContainerView host = findAncestorHost();
            if (host != null) {
                scrollView = host.getScrollView();
            }
            int width = (int) (bounds.right - bounds.left);
            float arrow = getArrowWidth();
            float leftBias = isAtEdge(true) ? arrow : 0.f;
            float rightBias = isAtEdge(false) && !isReserveArrowSpace() ? arrow : 0.f;
            int top;
            int bottom;
            if (scrollView != null) {
                top = scrollView.getScrollY();
                bottom = scrollView.getScrollY() + scrollView.getHeight();
            } else {
                top = 0;
                bottom = getHeight();
            }

            Rect clip = new Rect(
                    -width - (int) getScrollOffset() + (int) leftBias,
                    top,
                    (int) (getContentWidth() + width - getScrollOffset() - rightBias),
                    bottom);
            canvas.clipRect(clip, Region.Op.REPLACE);

            canvas.drawRect(
                    bounds.left,
                    bounds.top,
                    bounds.right,
                    bounds.bottom,
                    paint);

            canvas.restore();
        }
    }

    public void refreshCursor() {
        // Removing pending callbacks first keeps at most one blink toggle queued.
        removeCallbacks(cursorBlinker);
        // The cursor is hidden when focus is disabled, or when a mirrored view lacks focus.
        if (!isFocusEnabled() || (!isFocused() && isMirrored())) {
            hideCursor();
        } else {
            CalculatorEntry entry = this.entry;
            blinkEnabled = entry != null
                    && entry.getExpression().isActive()
                    && entry.getCommand() == CalculatorCommand.INPUT;
            RectF rect = entry != null ? currentCursorRect() : null;
            // With no cursor rectangle, the blinker's state is left as it was.
            if (rect != null) {
                cursorBlinker.computeDirtyRect();
                cursorBlinker.setBlinking(blinkEnabled);
                if (blinkEnabled) {
                    postDelayed(cursorBlinker, 700L);
                }
            }
        }
    }

    /**
     * Recomputes only when the entry's first node or its index has changed since the last call.
     * Requires a non-null entry.
     */
    private RectF currentCursorRect() {
        Expression node = entry.getFirstNode();
        int index = node != null ? node.getIndex() : -1;
        if (node != currentNode || index != nodeIndex) {
            updateCursorRect();
        }
        return cursorRect;
    }

    /**
     * Side bounds are relative to their container; the loop adds the position of the container and
     * of every ancestor, the root included. For example, left 2 inside a container at x 10 whose
     * parent sits at x 5 gives left 17.
     */
    private void updateCursorRect() {
        currentNode = entry.getFirstNode();
        nodeIndex = currentNode != null ? currentNode.getIndex() : -1;

        if (currentNode == null) {
            cursorRect = null;
        } else {
            DisplayElement container = (DisplayElement) currentNode.getUserData();
            if (container == null) {
                cursorRect = null;
            } else {
                cursorRect = container.getSideBounds();
                if (cursorRect != null) {
                    // Translate the bounds into the root's coordinate space
                    for (; container != null; container = container.getParent()) {
                        PointF parentPos = container.getPosition();
                        cursorRect.left += parentPos.x;
                        cursorRect.right += parentPos.x;
                        cursorRect.top += parentPos.y;
                        cursorRect.bottom += parentPos.y;
                    }
                } else {
                    // Clears the cache key so the next call tries again instead of reusing a null
                    // rectangle.
                    currentNode = null;
                    nodeIndex = -1;
                }
            }
        }
    }

    /**
     * Keeps cursorRect but invalidates its key, so the next currentCursorRect call recomputes it.
     */
    private void clearCursorCache() {
        currentNode = null;
        nodeIndex = -1;
    }

    /**
     * Clears the blink flag before computing the dirty rectangle, so the area repainted is the one
     * the highlight covered.
     */
    private void hideCursor() {
        CursorBlinker.setBlinkFlag(cursorBlinker, false);
        cursorBlinker.computeDirtyRect();
    }

    /**
     * For example, a 400 px wide view with a hint 120 px wide gives 280.
     */
    public float getTextStartX() {
        String text = getDisplayText();
        float textWidth = basePaint.measureText(text);
        return getWidth() - textWidth;
    }

    /**
     * The root's right edge, or 0 with no root.
     */
    @Override
    public float getViewportWidth() {
        float width;
        if (root != null) {
            width = root.getPosition().x + root.getSize().x;
        } else {
            width = 0.f;
        }
        return width;
    }

    @Override
    public float getLeftInset() {
        // The extra 3 dp on the left applies only while focus is enabled; the 3 dp on the right
        // always applies.
        return super.getLeftInset() +
                (isFocusEnabled() ? UiUtils.dpToPx(3.f) : 0);
    }

    @Override
    public float getRightInset() {
        return super.getRightInset() +
                UiUtils.dpToPx(3.f);
    }

    @Override
    public float getTopPadding() {
        return super.getTopPadding() +
                (isMirrored() ?
                        UiUtils.dpToPx(PREVIEW_INSET) : 0);
    }

    @Override
    public float getBottomPadding() {
        return super.getBottomPadding() +
                (isMirrored() ?
                        UiUtils.dpToPx(PREVIEW_INSET) : 0);
    }

    @Override
    public float getItemHeight() {
        return itemHeight;
    }

    /**
     * For example, ascent -10 and descent 3 give 13 × 3.6 = 46.8.
     */
    public float computeLineHeight() {
        return (-basePaint.ascent() + basePaint.descent()) * ASCENT_SCALE;
    }

    /**
     * CONTENT alignment uses the root's bottom edge, FIXED uses the line height, and BOTH takes
     * the larger. Any other alignment leaves only the paddings.
     */
    public float computeHeight() {
        float height = 0.f;
        AlignMode align = getArrowAlignment();
        if (align == AlignMode.CONTENT
                || align == AlignMode.BOTH) {
            if (root != null) {
                height += root.getPosition().y + root.getSize().y;
            }
        }
        if (align == AlignMode.FIXED
                || align == AlignMode.BOTH) {
            height = Math.max(height, computeLineHeight());
        }
        height = getTopPadding() + height + getBottomPadding();
        return height;
    }

    @Override
    public float getArrowSize() {
        // 40% of the ascent's magnitude.
        return -basePaint.ascent() * 0.4f;
    }

    /**
     * While dragging with a bounded width spec, a change of width forces a relayout, because the
     * tree was laid out to the earlier width.
     */
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {

        synchronized (CalculatorEngine.LOCK) {

            SystemInfo.markTimer();

            int mode = MeasureSpec.getMode(widthSpec);
            int size = MeasureSpec.getSize(widthSpec);

            if (isDragging()
                    && root != null
                    && (mode == MeasureSpec.AT_MOST
                    || mode == MeasureSpec.EXACTLY)) {
                if (root.getTheme().getWidth() != size) {
                    needsLayout = true;
                }
            }

            updateLayout(size);

            // Natural width is the insets plus the root's extent. For example, insets 12 and root
            // extent 200 give 212, plus MARGIN for 215. AT_MOST 180 then yields 180 for a
            // non-MATCH_PARENT view, or 215 for MATCH_PARENT. UNSPECIFIED yields 215.
            int mW = (int) (getLeftInset() + getRightInset());
            if (root != null) {
                mW += (int) (root.getPosition().x
                        + root.getSize().x);
            }
            if (mode != MeasureSpec.EXACTLY) {
                mW += MARGIN;
                if (mode == MeasureSpec.AT_MOST) {
                    size = getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT
                            ? Math.max(mW, size)
                            : Math.min(mW, size);
                } else {
                    size = mW;
                }
            }
            int h = (int) Math.ceil(computeHeight());
            setMeasuredDimension(size, h);
        }
    }

    /**
     * The width matters only while dragging; otherwise the theme width is NaN. A rebuild happens
     * only when layoutDirty is set; other passes reuse the tree and only drop the cursor cache.
     */
    public void updateLayout(float width) {

        float mirroredW = UiUtils.getWidthScale(isMirrored());
        float mirroredH = UiUtils.getHeightScale(isMirrored());
        boolean themeChanged = !(lastSize == mirroredW
                && lastPadding == mirroredH);
        lastSize = mirroredW;
        lastPadding = mirroredH;
        // Rebuild only when the content, the layout or the display scale changed
        if (layoutDirty || needsLayout || themeChanged) {

            if (themeChanged) {
                updatePaint();
            }

            synchronized (CalculatorEngine.LOCK) {

                if (layoutDirty) {
                    root = buildRoot(root);
                } else {
                    clearCursorCache();
                }

                float topPad = getTopPadding();

                if (root != null) {

                    float leftRight = getLeftInset()
                            + getRightInset();

                    root.setScale(fontScale);
                    if (isDragging()) {
                        root.getTheme().setWidth(width - leftRight);
                    } else {
                        root.getTheme().setWidth(Float.NaN);
                    }

                    root.layoutContent();

                    AlignMode align = getArrowAlignment();

                    // Chooses where the root baseline sits. Example with FIXED, ascent -10,
                    // descent 3, root height 30 and baseline 20: base is 24 and lineH is 46.8;
                    // bottomGap is 10 - 22.8 < 0, so defaultY stays 24 and the root moves to y =
                    // 4.
                    float defaultY = 0.f;
                    if (align == AlignMode.CONTENT
                            || align == AlignMode.BOTH) {
                        defaultY = root.getBaseline();
                    }
                    if (align == AlignMode.FIXED
                            || align == AlignMode.BOTH) {
                        float base = -LINE_SCALE * basePaint.ascent();
                        defaultY = Math.max(base, defaultY);
                        float lineH = computeLineHeight();
                        float bottomGap = (root.getSize().y - root.getBaseline())
                                - (lineH - base);
                        // When the root reaches further below its baseline than the line leaves
                        // room for, the baseline moves so the root's bottom lines up with the line
                        // height.
                        if (bottomGap > 0) {
                            defaultY = Math.max(root.getBaseline(),
                                    lineH - (root.getSize().y - root.getBaseline()));
                        }
                    }
                    root.setPosition(0, defaultY - root.getBaseline());
                }

                // With a root, this is its baseline in root space without the top padding; without
                // one, the padding is included.
                float defaultItemHeight = root != null
                        ? root.getPosition().y + root.getBaseline()
                        : topPad - basePaint.ascent() * ASCENT_SCALE;

                itemHeight = defaultItemHeight;
                // Root positions may have moved, so the cursor rectangle is recomputed before the
                // blinker restarts.
                clearCursorCache();
                refreshCursor();

                if (entry != null
                        && entry.getCommand() == CalculatorCommand.INPUT) {
                    scrollCursorIntoView();
                }

                // Both flags are cleared after the pass, so a requestLayout made during the pass
                // does not cause another rebuild.
                needsLayout = false;
                layoutDirty = false;
            }
        }
    }

    /**
     * An error is shown only for a non-INPUT entry whose expression is not valid.
     */
    private boolean shouldShowError() {
        return entry.getCommand() != CalculatorCommand.INPUT &&
                !entry.getExpression().isValid();
    }

    /**
     * Returns null with no entry. The old root goes to the converter and its fixed width carries
     * over to the new tree; without one, the width is NaN. Digits are spaced only for INPUT
     * entries while focus is enabled, and non-INPUT results scroll to the end.
     */
    private DisplayElement buildRoot(DisplayElement oldRoot) {
        if (entry == null) {
            return null;
        }

        ExpressionConverter converter = new ExpressionConverter(
                base,
                getThemeName(),
                isMirrored(),
                true,
                false,
                getScale());

        CalculatorError currentError = shouldShowError() ? error : null;

        converter.setBoldFace(true);
        converter.setError(currentError);
        converter.setSpaced(isFocusEnabled()
                && entry.getCommand() == CalculatorCommand.INPUT);
        converter.setUnderline(true);

        float fixedWidth = Float.NaN;
        if (oldRoot != null) {
            fixedWidth = oldRoot.getTheme().getWidth();
        }

        DisplayElement view = converter.buildFromToken(entry, oldRoot);
        view.getTheme().setWidth(fixedWidth);

        if (entry.getCommand() != CalculatorCommand.INPUT) {
            scrollToEnd();
        }

        return view;
    }

    /**
     * Draws the underlined hint in the default renderer's colour from getTextStartX to the right
     * edge, at the itemHeight baseline, clipped to that strip.
     */
    private void drawPlaceholderText(Canvas canvas) {
        Renderer theme = UiUtils.getDefaultFragment();
        String text = getDisplayText();
        Paint paint = new Paint(basePaint);
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        paint.setColor(theme.getColor("").intValue());

        int xStart = (int) getTextStartX();
        canvas.save();
        canvas.clipRect(xStart, 0, getWidth(), getHeight(), Region.Op.REPLACE);
        canvas.drawText(text, (float) xStart, itemHeight, paint);
        canvas.restore();

        // Keep the expression from drawing over the hint text
        canvas.clipRect(0, 0, xStart, getHeight(), Region.Op.INTERSECT);
    }

    /**
     * Passes a null cursor string; the cursor is drawn separately by drawCursorHighlight.
     */
    public void drawRoot(Canvas canvas) {
        String cursor = null;
        root.drawContent(canvas, cursor);
    }

    /**
     * On the gesture path, the root is drawn into a bitmap shifted right by fadeWidth, and the
     * bitmap is drawn at -fadeWidth, so the shifts cancel. For example, textLeft 280 and fadeWidth
     * 8 give a 296 px bitmap. Nothing is drawn when the hint starts at or before x 0.
     */
    @Override
    public void drawContent(Canvas canvas) {
        if (isGestureEnabled()) {
            drawPlaceholderText(canvas);
        }

        synchronized (CalculatorEngine.LOCK) {
            if (root != null) {
                PointF position = root.getPosition();

                if (isGestureEnabled()) {
                    int textLeft = (int) getTextStartX();
                    if (textLeft > 0) {
                        float fadeWidth = root.getTextSpacing();

                        int bmpWidth = (int) (textLeft + 2 * fadeWidth);
                        int bmpHeight = getHeight();

                        Bitmap bitmap = Bitmap.createBitmap(
                                bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
                        Canvas bmpCanvas = new Canvas(bitmap);

                        if (cursorBlinker.isBlinkOn()) {
                            drawCursorHighlight(bmpCanvas);
                        }
                        bmpCanvas.translate(position.x + fadeWidth, position.y);
                        drawRoot(bmpCanvas);

                        // With a 5 px space, fadeStart is min(148, 50) = 50 and fadeEnd is
                        // min(296, 175) = 175.
                        float spaceWidth = basePaint.measureText(" ");
                        int fadeStart = (int) Math.min(
                                bitmap.getWidth() / 2, 10 * spaceWidth);
                        int fadeEnd = (int) Math.min(
                                bitmap.getWidth(), 35 * spaceWidth);

                        Paint fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        fadePaint.setShader(null);

                        // DST_IN keeps the drawn pixels scaled by the gradient's alpha: 192/255 up
                        // to fadeStart, then falling to zero at fadeEnd, and zero beyond it
                        // because of CLAMP.
                        PorterDuffXfermode xfermode =
                                new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
                        fadePaint.setXfermode(xfermode);

                        int centerY = bmpHeight / 2;

                        // Fade the expression out towards the right
                        LinearGradient gradient = new LinearGradient(
                                fadeStart, centerY, fadeEnd, centerY,
                                Color.argb(192, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP);
                        fadePaint.setShader(gradient);


                        bmpCanvas.drawPaint(fadePaint);

                        canvas.drawBitmap(bitmap, -fadeWidth, 0.f, new Paint());
                    }
                } else {
                    // Drawn before the translation, because the cursor rectangle already includes
                    // the root's position.
                    if (cursorBlinker.isBlinkOn()) {
                        drawCursorHighlight(canvas);
                    }
                    canvas.save();
                    canvas.translate(position.x, position.y);
                    drawRoot(canvas);
                    canvas.restore();
                    SystemInfo.stopTimer();
                }
            }
        }
    }

    @Override
    public void onFocusChange(View source, boolean focused) {
        refreshFocus();
    }

    public CalculatorController getController() {
        return controller;
    }

    // Where the root's coordinates start in the view: the insets drawContent is translated by.
    public float getCursorOffsetX() {
        return getLeftInset();
    }

    public float getCursorOffsetY() {
        return getTopPadding();
    }

    public float scrollOffset() {
        return getScrollOffset();
    }

    public DisplayElement getRootBox() {
        return getRoot();
    }

    public float getContentHeight() {
        return computeHeight();
    }

    // The value edit screen feeds its input field from the editing state
    public void show(CalculatorEntry entry) {
        setEntry(entry);
    }

    public void show(NBase base) {
        setBase(base);
    }

    public void show(CalculatorError error) {
        setError(error);
    }

    // An input field being edited takes the focus and shows the cursor
    public void setEditMode(boolean editMode) {
        setFocusEnabled(editMode);
    }

    /**
     * Only stored and returned here.
     */
    private PreviewStyle previewStyle = PreviewStyle.DEFAULT;

    public void setPreviewStyle(PreviewStyle previewStyle) {
        this.previewStyle = previewStyle;
    }

    public PreviewStyle getPreviewStyle() {
        return previewStyle;
    }
}
