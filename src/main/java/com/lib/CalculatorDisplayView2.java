/*
 * A scrolling display cell that draws one of three things: a plain string, a string chosen by
 * mode, or a tree of display elements built from an expression with an optional label line.
 * Setters store state and usually call refreshLayout to rebuild rootBox, then requestLayout and
 * postInvalidate. The overridden requestLayout and forceLayout set needsMeasure, so the next
 * onMeasure or drawContent runs updateLayoutMetrics to recompute paints, baseline, height and
 * width. Measuring and drawing both hold CalculatorEngine.LOCK and test the three cases in the
 * same order, so the measured width always matches what is drawn.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

public final class CalculatorDisplayView2 extends ScrollingCellView {

    /**
     * Mode values: 0 draws the plain text or tree, 1 draws formatted text when there is primary
     * text or no source, and 2 always draws formatted text and drops the source in setMode.
     */
    public static final int MODE_SECONDARY = 2;
    private static final float DOUBLE_SCALE = 2.0f;
    private static int PADDING_DP = 4;
    /**
     * getLargeAscent multiplies the label ascent by this, giving the lowest baseline in FIXED and
     * CONTENT_FIXED alignment; an ascent of 20 px gives 38 px.
     */
    private static final float LARGE_ASCENT_RATIO = 1.9f;
    private static final int MEDIUM_TEXT_APPEARANCE = android.R.style.TextAppearance_Medium;
    private static final int LARGE_TEXT_APPEARANCE = android.R.style.TextAppearance_Large;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_PRIMARY = 1;
    private int mode;
    /**
     * Rebuilt by refreshLayout; null only when there is neither a source nor a secondary text.
     */
    private DisplayElement rootBox;
    /**
     * Right edge of the tree plus the scroll offset while the cursor is visible, otherwise NaN;
     * any change repaints the host container.
     */
    private float anchorX;
    private boolean ready;
    /**
     * Together with a non-default mode this makes the converter use scaled layout, and it blocks
     * the plain-text path.
     */
    private boolean shrink;
    private boolean expanded;
    private Expression source;
    /**
     * Drawn directly with a paint, not through rootBox, when the mode is default and shrink is
     * off.
     */
    private String primaryText;
    /**
     * Total content height from computeTotalHeight; onMeasure rounds it up and adds the top and
     * bottom padding.
     */
    private float extraHeight;
    private boolean inverted;
    private boolean editable;
    /**
     * Baseline y of the drawn content, worked out in updateLayoutMetrics.
     */
    private float startY;
    private NBase base;
    /**
     * Size factor from the reference text view when mirrored, otherwise 1; applied to rootBox
     * before each layout.
     */
    private float scale;
    private boolean bordered;
    /**
     * Width of whatever is drawn; onMeasure uses it for the desired width and drawRootBox for
     * right alignment.
     */
    private float contentWidth;
    private NumberFSEMode fseMode;
    /**
     * Label text that refreshLayout attaches to the tree's last line, or turns into the whole tree
     * if there is no source.
     */
    private String secondaryText;
    private Paint labelPaint;
    private Paint valuePaint;
    /**
     * Copy of valuePaint made after its size is set, recoloured with the style's colour if one
     * exists.
     */
    private Paint tintPaint;
    /**
     * Start at zero so the first updateLayoutMetrics sees a change in the scale factors and
     * rebuilds the paints.
     */
    private float lastUnitWidth = 0.0f;
    private float lastUnitHeight = 0.0f;
    private boolean highlighted;
    private boolean needsMeasure;
    /**
     * Copy of startY, handed out by getItemHeight.
     */
    private float topOffset;

    private void initPaints() {
        Renderer r = getStyle();
        Layout layoutStyle = ConstantMemory.getInstance().getLayout();
        float scaleY = getScale();
        // When mirrored, both paints are sized from a reference TextView: scale = reference size /
        // label weight, and the value size is its weight times that scale. For a reference of 24
        // px and weights of 12 and 10, scale is 2, the label is 24 and the value is 20.
        if (isMirrored()) {
            CalculatorActivity activity = UiUtils.getMainActivity();
            TextView ref = new TextView(activity);
            ref.setTextAppearance(activity, usesMediumText() ? MEDIUM_TEXT_APPEARANCE : LARGE_TEXT_APPEARANCE);
            float refSize = ref.getTextSize();
            labelPaint = r.createPaint("", "", layoutStyle, scaleY);
            float refLabel = r.getLayoutStyle("", Layout.MOBILE_PORTRAIT).getWeight();
            valuePaint = r.createPaint("", "", layoutStyle, scaleY);
            float refValue = r.getLayoutStyle("", Layout.MOBILE_PORTRAIT).getWeight();
            scale = (refSize / refLabel);
            refValue = refValue * scale;
            labelPaint.setTextSize(refSize);
            valuePaint.setTextSize(refValue);
        } else {
            labelPaint = r.createPaint("", "", layoutStyle, scaleY);

            valuePaint = r.createPaint("", "", layoutStyle, scaleY);
            scale = 1.0f;
        }
        // Made last so the tint paint takes on the final text size of valuePaint.
        tintPaint = new Paint(valuePaint);
        Integer color = r.getColor("");
        if (color != null) {
            tintPaint.setColor(color);
        }
    }

    /**
     * Called from the constructor after super; editing is allowed only when not mirrored, and
     * measuring is forced on first use.
     */
    private void resetState() {
        highlighted = false;
        editable = !isMirrored();
        needsMeasure = true;
        base = NBase.DEFAULT;
        ready = false;
        initPaints();
    }

    /**
     * Only triggers a new measure and draw; rootBox picks up the new base the next time
     * refreshLayout runs.
     */
    public void setBase(NBase base) {
        this.base = base;
        requestLayout();
        postInvalidate();
    }

    /**
     * Sets the flag so the next measure or draw recomputes metrics before the framework lays the
     * view out again.
     */
    @Override
    public void requestLayout() {
        needsMeasure = true;
        super.requestLayout();
    }

    public NBase getBase() {
        return base;
    }

    @Override
    public void forceLayout() {
        needsMeasure = true;
        super.forceLayout();
    }

    /**
     * The equality check avoids repainting the host for an unchanged value; NaN never equals
     * itself, so each NaN passed in still repaints the host.
     */
    private void setAnchorX(float value) {
        if (anchorX == value) {
            return;
        }
        anchorX = value;

        ContainerView parentCell = findAncestorHost();
        if (parentCell != null) {
            parentCell.postInvalidate();
        }
    }

    public CalculatorDisplayView2(Context context, String themeName, boolean mirrored, boolean flingEnabled) {
        super(context, themeName, mirrored, flingEnabled);
        resetState();
    }

    public String getPrimaryText() {
        return primaryText;
    }

    /**
     * Returns early for the same mode; otherwise rebuilds the tree so numbers are formatted in the
     * new mode.
     */
    public void setFseMode(NumberFSEMode mode) {
        if (mode == fseMode) {
            return;
        }
        fseMode = mode;
        refreshLayout();
        requestLayout();
        postInvalidate();
    }

    /**
     * Does nothing unless fling is enabled and the engine has no error. The context must be a
     * CalculatorActivity, because it is cast to reach the calculator view that the panel is built
     * for.
     */
    public void showPopup() {
        if (!isFlingEnabled()) {
            return;
        }
        CalculatorEngine engine = CalculatorEngine.getInstance();
        if (engine.getState().hasError()) {
            return;
        }
        CalculatorActivity activity = (CalculatorActivity) getContext();
        CalcView calcView = activity.getCalculatorView();
        PopupDialog panel = KeypadFactory.buildNumberPanel(getContext(), calcView, getWidth());
        panel.showBelow(this, false);
    }

    /**
     * Disabled views do not consume the tap. A tap the superclass handles wins; otherwise a
     * non-mirrored view opens the number panel and consumes the tap.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (!isEnabled()) {
            return false;
        }
        if (super.onSingleTapUp(e)) {
            return true;
        }
        if (!isMirrored()) {
            showPopup();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the tree only when there is no primary text; the size still changes, so a new
     * measure is always requested.
     */
    @Override
    public void setScale(float scale) {
        if (getScale() == scale) {
            return;
        }
        super.setScale(scale);
        if (primaryText == null) {
            refreshLayout();
        }
        requestLayout();
        postInvalidate();
    }

    public void setShrink(boolean shrink) {
        this.shrink = shrink;
        refreshLayout();
        requestLayout();
        postInvalidate();
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setBordered(boolean bordered) {
        if (this.bordered == bordered) {
            return;
        }
        this.bordered = bordered;
        refreshLayout();
        requestLayout();
        postInvalidate();
    }

    /**
     * Skips the update when shrink is unchanged and the text is the same, with two nulls counting
     * as the same. Otherwise it rebuilds, which attaches the label to the tree.
     */
    public void setText(String text, boolean shrink) {
        if (this.shrink == shrink) {
            if (this.secondaryText == null && text == null)
                return;
            if (null != this.secondaryText && this.secondaryText.equals(text)) {
                return;
            }
        }
        this.secondaryText = text;
        this.shrink = shrink;
        refreshLayout();
        requestLayout();
        postInvalidate();
    }

    public DisplayElement getRootBox() {
        return rootBox;
    }

    /**
     * Requests a new measure because the secondary part shown on a line root changes the line's
     * size; refreshLayout applies the same flag again after each rebuild.
     */
    public void setHighlighted(boolean highlighted) {
        if (highlighted == this.highlighted) {
            return;
        }
        this.highlighted = highlighted;
        requestLayout();
        if (rootBox != null && rootBox instanceof WrappedLineView) {
            ((WrappedLineView) rootBox).setSecondaryVisible(highlighted);
        }
        postInvalidate();
    }

    /**
     * Same equality rules as setText. A non-null text is drawn straight from the paint, so the
     * tree is rebuilt only when the text is cleared and the tree must show again.
     */
    public void setPrimaryText(String text, boolean shrink) {
        if (this.shrink == shrink) {
            if (this.primaryText == null && text == null)
                return;
            if (this.primaryText != null && this.primaryText.equals(text)) {
                return;
            }
        }

        this.primaryText = text;
        this.shrink = shrink;
        if (text == null) {
            refreshLayout();
        }
        requestLayout();
        postInvalidate();
    }

    /**
     * Any shrink or non-default mode selects scaled layout. The old rootBox goes to render, which
     * can build on it. The label then goes onto a root line, onto a layout's last child when that
     * child is a line, or alone into a new text literal when there is no tree.
     */
    private void refreshLayout() {
        boolean scaledMode = shrink || mode != MODE_DEFAULT;
        ExpressionConverter converter = new ExpressionConverter(getBase(), getThemeName(), isMirrored(), ready, scaledMode, getScale());
        converter.setCompactSpacing(isExpanded());
        converter.setLockedMode(isBordered());
        if (source != null)
            rootBox = converter.render(source, rootBox);
        else
            rootBox = null;
        if (secondaryText != null) {
            boolean appended = false;
            if (rootBox == null) {
                rootBox = converter.buildTextLiteral(secondaryText);
                appended = true;
            } else if (rootBox instanceof WrappedLineView) {
                ((WrappedLineView) rootBox).setLabel(secondaryText);
                appended = true;
            } else if (rootBox instanceof ExpressionLayout) {
                ExpressionLayout layout = (ExpressionLayout) rootBox;
                if (layout.getChildCount() > 0 && layout.getChild(layout.getChildCount() - 1) instanceof WrappedLineView) {
                    ((WrappedLineView) layout.getChild(layout.getChildCount() - 1)).setLabel(secondaryText);
                    appended = true;
                }
            }

            // No line to hold the label: wrap the result and a new label line in one layout
            if (!appended) {
                // rootBox is not null here, because a null tree has already been replaced by a
                // text literal.
                CalcViewState theme = rootBox.getTheme();
                ExpressionLayout layoutNode = new ExpressionLayout(theme);
                layoutNode.addChild(0, rootBox);
                // A separator slot at index 0 splits the old result from the new label line.
                layoutNode.addSlot(0, CalculatorCommand.SEPARATOR);
                WrappedLineView textBox2 = new WrappedLineView(theme);
                textBox2.setLabel(secondaryText);
                layoutNode.addChild(1, textBox2);
                rootBox = layoutNode;
            }
        }
        // Reapplies the highlight after each rebuild, because a new line root would otherwise lose
        // it.
        if (rootBox != null && rootBox instanceof WrappedLineView) {
            ((WrappedLineView) rootBox).setSecondaryVisible(highlighted);
        }
    }

    /**
     * Does not rebuild or request layout, so rootBox and the measured width stay as they are until
     * the next layout pass.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == MODE_SECONDARY) {
            source = null;
        }
        postInvalidate();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always rebuilds, with no equality check, since the same node may have changed inside.
     */
    public void setSource(Expression node, boolean shrink) {
        source = node;
        this.shrink = shrink;
        refreshLayout();
        requestLayout();
        postInvalidate();
    }

    /**
     * Only modes 1 and 2 select a format string; the default mode formats an empty one.
     */
    private String formatText() {
        String formatStr = "";
        switch (mode) {
            case MODE_PRIMARY:
                formatStr = (BuildInfo.decodeString(""));
                break;
            case MODE_SECONDARY:
                formatStr = (SelectionState2.decode(""));
                break;
        }

        return (StringResources.format(formatStr));
    }

    /**
     * The cursor shows only in normal calculator mode with a source, a pending command and an
     * expression that is not blank.
     */
    private boolean isCursorVisible() {
        CalculatorEngine engine = CalculatorEngine.getInstance();
        if (engine.getCalculatorMode() != CalculatorMode.NORMAL) {
            return false;
        }
        if (source == null) {
            return false;
        }
        if (((CalculatorState) engine.getState()).getPendingCommand() == CalculatorCommand.NONE) {
            return false;
        }
        return !CommandFactory.isBlankNode(source);
    }

    /**
     * Space kept after the tree for the cursor: frame width + half the style value scaled + 2
     * density units. With a frame of 10, a style value of 8 and density 1.5: 10 + 12/2 + 3 = 19.
     * Mirrored views get none.
     */
    private float computeTrailingOffset() {
        if (isMirrored()) {
            return 0.0f;
        }
        float base = getDensityScale();
        ContainerView parent = findAncestorHost();
        if (parent != null) {
            float extra = getStyle().getIntValue("") * getDensityScale();
            return parent.computeFrameSize().x + (extra / 2.0f) + (base * 2.0f);
        }
        return 0.0f;
    }

    @Override
    public float getItemHeight() {
        return topOffset;
    }

    public NumberFSEMode getFseMode() {
        return fseMode;
    }

    public boolean isInverted() {
        return inverted;
    }

    /**
     * Evaluated as (mode 1 and (primary text or no source)) or mode 2.
     */
    private boolean isFormatted() {
        return mode == MODE_PRIMARY && (primaryText != null || source == null) || mode == MODE_SECONDARY;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        postInvalidate();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Plain text takes priority over formatted text in both measuring and drawing.
     */
    private boolean isPlainText() {
        return primaryText != null && !shrink && mode == MODE_DEFAULT;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public boolean isBordered() {
        return bordered;
    }

    @Override
    public boolean onContentTap(PointF coord) {
        return false;
    }

    /**
     * Formatted text is drawn right-aligned and does not scroll, so it never reports being at an
     * edge.
     */
    @Override
    public boolean isAtEdge(boolean edge) {
        if (isFormatted()) {
            return false;
        }
        return super.isAtEdge(edge);
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        refreshLayout();
        requestLayout();
        postInvalidate();
    }

    public float getAnchorX() {
        return anchorX;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The arrow is 40% of the label ascent.
     */
    @Override
    public float getArrowSize() {
        return (-labelPaint.ascent()) * 0.4f;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    private boolean hasPendingInput() {
        return rootBox != null && rootBox instanceof WrappedLineView && ((WrappedLineView) rootBox).isSecondaryVisible();
    }

    /**
     * While dragging, the spec width goes into the theme before layout. An EXACTLY width is used
     * as given. With AT_MOST, a MATCH_PARENT view (-1) takes the larger of desired and offered
     * width, any other view the smaller; with no limit it takes the desired width. Insets of 4 + 4
     * and content of 100.6 give (int)108.6 + 1 = 109, so an AT_MOST 80 wrap-content view gets 80.
     */
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        synchronized (CalculatorEngine.LOCK) {
            int widthMode = MeasureSpec.getMode(widthSpec);
            int horizontalPadding = MeasureSpec.getSize(widthSpec);

            if (isDragging() && rootBox != null && (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY)) {
                CalcViewState style = rootBox.getTheme();
                float precision = style.getPrecision();
                float available = horizontalPadding;
                if (precision != available) {
                    rootBox.getTheme().setPrecision(available);
                }
            }
            updateLayoutMetrics();
            if (widthMode != MeasureSpec.EXACTLY) {
                int desiredWidth = (int) (getLeftInset() + contentWidth + getRightInset()) + 1;
                if (widthMode == MeasureSpec.AT_MOST) {
                    if (getLayoutParams().width == -1) {
                        horizontalPadding = Math.max(desiredWidth, horizontalPadding);
                    } else {
                        horizontalPadding = Math.min(desiredWidth, horizontalPadding);
                    }
                } else {
                    horizontalPadding = desiredWidth;
                }
            }
            // Height ignores the height spec: padding plus the rounded-up content height.
            double computedHeight = getTopPadding() + Math.ceil(extraHeight) + getBottomPadding();
            setMeasuredDimension(horizontalPadding, (int) computedHeight);
        }
    }

    private boolean usesMediumText() {
        return true;
    }

    private float getDensityScale() {
        return UiUtils.getHeightScale(isMirrored());
    }

    /**
     * CONTENT modes use the bottom of the tree or one text line, whichever is taller; the FIXED
     * modes keep at least two line heights.
     */
    public float computeTotalHeight() {
        AlignMode align = getArrowAlignment();
        float height = 0.0f;
        if (align == AlignMode.CONTENT || align == AlignMode.CONTENT_FIXED) {
            if (rootBox != null) {
                height = rootBox.getPosition().y + rootBox.getSize().y;
            }
            if (primaryText != null) {
                height = Math.max(height, (-labelPaint.ascent()) + labelPaint.descent());
            }
        }
        if (align == AlignMode.FIXED || align == AlignMode.CONTENT_FIXED) {
            return Math.max(height, getTwoLineHeight());
        }
        return height;
    }


    public float getStartY() {
        return startY;
    }

    public float getLineHeight() {
        return (-labelPaint.ascent()) + labelPaint.descent();
    }

    @Override
    public float getViewportWidth() {
        return contentWidth;
    }

    public float getLargeAscent() {
        return (-labelPaint.ascent()) * LARGE_ASCENT_RATIO;
    }

    public float getTwoLineHeight() {
        return getLineHeight() * DOUBLE_SCALE;
    }

    /**
     * Does nothing unless a measure is pending or the screen scale factors changed. New factors
     * rebuild the paints first, because the tree layout, baseline and widths below all depend on
     * them.
     */
    public void updateLayoutMetrics() {
        float unitWidth = UiUtils.getWidthScale(isMirrored());
        float unitHeight = UiUtils.getHeightScale(isMirrored());
        boolean changed = (lastUnitWidth != unitWidth || lastUnitHeight != unitHeight);
        lastUnitWidth = unitWidth;
        lastUnitHeight = unitHeight;
        if (!(needsMeasure || changed)) {
            return;
        }
        if (changed) {
            initPaints();
        }
        // Reset so FIXED alignment starts from the large ascent, not an old baseline.
        startY = 0.0f;
        if (rootBox != null) {
            rootBox.setScale(scale);
            DisplayElement l = this.rootBox;
            l.layoutContent();
        }
        float twoLineHeight = getTwoLineHeight();
        AlignMode mode = getArrowAlignment();
        if (mode == AlignMode.CONTENT || mode == AlignMode.CONTENT_FIXED) {
            if (this.rootBox != null) {
                startY = this.rootBox.getBaseline();
            } else {
                startY = -labelPaint.ascent();
            }
            // With a line height of 20, twoLineHeight is 40; if the large ascent is 38 and the
            // tree has baseline 10 and height 40, its 30 below the baseline exceeds 40 − 38.
            // startY becomes max(10, 40 − 30) = 10, moving the baseline up so the content fits in
            // two lines, but never above the tree's own baseline.
            if (mode == AlignMode.CONTENT_FIXED) {
                startY = Math.max(getLargeAscent(), startY);
                if (rootBox != null && (rootBox.getSize().y - rootBox.getBaseline()) > (twoLineHeight - startY)) {
                    DisplayElement r = this.rootBox;
                    startY = Math.max(r.getBaseline(), twoLineHeight - (r.getSize().y - r.getBaseline()));
                }
            }
        } else if (mode == AlignMode.FIXED) {
            startY = Math.max(getLargeAscent(), startY);
        }
        topOffset = startY;
        extraHeight = computeTotalHeight();

        System.out.print(String.valueOf(twoLineHeight));
        contentWidth = 0.0f;
        // Same three-way choice as drawContent, so the measured width matches the drawn content.
        if (isPlainText()) {
            contentWidth = valuePaint.measureText(primaryText);
        } else if (isFormatted()) {
            contentWidth = valuePaint.measureText(formatText());
        } else {
            if (rootBox != null) {
                DisplayElement l = this.rootBox;
                contentWidth = l.getSize().x;
                // The cursor space is skipped when the line root shows its secondary part.
                if (isCursorVisible() && !hasPendingInput()) {
                    contentWidth += computeTrailingOffset();
                }
            }
        }
        needsMeasure = false;
    }

    /**
     * Mirrored views add 4 dp above and below the content.
     */
    @Override
    public float getTopPadding() {
        return super.getTopPadding() + (isMirrored() ? UiUtils.dpToPx((float) PADDING_DP) : 0.0f);
    }

    @Override
    public float getBottomPadding() {
        return super.getBottomPadding() + (isMirrored() ? UiUtils.dpToPx((float) PADDING_DP) : 0.0f);
    }

    /**
     * Recomputes stale metrics first, because a draw can arrive before onMeasure after a state
     * change.
     */
    @Override
    public void drawContent(Canvas canvas) {
        synchronized (CalculatorEngine.LOCK) {
            if (needsMeasure) {
                updateLayoutMetrics();
            }
            if (isPlainText()) {
                drawPrimaryText(canvas);
            } else if (isFormatted()) {
                drawFormattedText(canvas);
            } else {
                drawRootBox(canvas);
            }
        }
    }

    private void drawPrimaryText(Canvas canvas) {
        // Inverted views draw with the plain value paint, others with the tinted copy.
        canvas.drawText(primaryText, 0.0f, startY, inverted ? valuePaint : tintPaint);
    }

    private void drawFormattedText(Canvas canvas) {
        String text = formatText();
        float width = getContentWidth();
        // Right-aligned: x is the available width minus the text width.
        canvas.drawText(text, width - valuePaint.measureText(text), startY, tintPaint);
    }

    private void drawRootBox(Canvas canvas) {
        float containerWidth = getContentWidth();
        setAnchorX(isCursorVisible() ? getScrollOffset() + rootBox.getSize().x : Float.NaN);

        if (rootBox != null) {
            canvas.save();
            // Shifts the tree right when it is narrower than the view, so it ends at the right
            // edge, and down so its baseline lands on startY.
            canvas.translate(Math.max(containerWidth - contentWidth, 0.0f), startY - rootBox.getBaseline());

            rootBox.drawContent(canvas, (String) null);

            canvas.restore();
        }
    }

    /**
     * Lets callers force or cancel the next metrics update without asking for a new layout.
     */
    public void setNeedsMeasure(boolean needsMeasure) {
        this.needsMeasure = needsMeasure;
    }
}
