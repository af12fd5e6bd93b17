/*
 * Base class for elements drawn on the display: each keeps a position, size, baseline and scale,
 * and builds its Paint from the theme's text style and color. Subclasses implement layoutContent
 * and drawContent; drawChild translates the canvas to a child's position before drawIfVisible
 * tests the clip. Text size is the theme scale times the element scale times a device height
 * factor, then times the style weight. routeTouch walks the source expression's children and hands
 * a touch to the element whose horizontal span holds it.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;

import java.io.Serializable;
import java.util.List;

public abstract class DisplayElement implements Serializable {
    public static final String EMPTY = "";
    public float baseline;
    /**
     * Lazily made copy of paint that getScaledPaint and getPaintForItem both resize, so a call
     * with refresh false returns whatever size and color the last refreshing call of either method
     * left.
     */
    private Paint cachedPaint;
    public Paint paint;
    private DisplayElement parent;
    /**
     * Source expression set by setSource; null until then, and isActive returns false while it is
     * null.
     */
    private Expression children = null;
    public PointF position;
    public float scale;
    public PointF size;
    public CalcViewState theme;

    public abstract void drawContent(Canvas canvas, String colorKey);

    public abstract void layoutContent();

    /**
     * theme and scale must be set before updatePaint, because it reads both through getScaledSize
     * and resolveTextStyle.
     */
    public DisplayElement(CalcViewState calcViewState) {
        theme = calcViewState;
        scale = 1.0F;
        position = new PointF(0.0F, 0.0F);
        size = new PointF(0.0F, 0.0F);
        updatePaint();
    }

    public DisplayElement getParent() {
        return parent;
    }

    public Expression getChildren() {
        return children;
    }

    public PointF getSize() {
        return size;
    }

    public PointF getPosition() {
        return position;
    }

    /**
     * Changes the existing PointF in place, so anyone holding the object returned by getPosition
     * sees the move; setPosition does the same.
     */
    public void moveTo(float x, float y) {
        position.x = x;
        position.y = y;
    }

    public void setScale(float value) {
        scale = value;
        updatePaint();
    }

    public float getScale() {
        return scale;
    }

    public CalcViewState getTheme() {
        return theme;
    }

    public void setTheme(CalcViewState calcViewState) {
        theme = calcViewState;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isNewLine() {
        return false;
    }

    public float getBaseline() {
        return baseline;
    }

    public void setParent(DisplayElement displayElement) {
        parent = displayElement;
    }

    public boolean handleTouch(PointF pointF) {
        return false;
    }

    public int getKind() {
        return 1;
    }

    public boolean isHit(PointF pointF) {
        return false;
    }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }

    /**
     * The caret sits at the right edge, offset by the full width, starts at the baseline and
     * extends by the height below it; its index is set to -1.
     */
    public TouchState createCaretInfo() {
        TouchState caretInfo = new TouchState();
        caretInfo.setPivot(0.0F);
        caretInfo.setOffset(size.x);
        caretInfo.setStart(baseline);
        caretInfo.setExtent(size.y - baseline);
        caretInfo.setEnd(baseline);
        caretInfo.setIndex(-1);
        return caretInfo;
    }

    public void setSource(Expression expressionNode) {
        children = expressionNode;
    }

    /**
     * Width of the formatted decoded text and the full line height, both taken from the cached
     * scaled paint without refreshing it.
     */
    public PointF measureSize(List list) {
        Paint scaledPaint = getScaledPaint(list, false);
        return new PointF(scaledPaint.measureText(StringResources.format(SystemInfo.decodeString(""), new Object[0])), -scaledPaint.ascent() + scaledPaint.descent());
    }

    /**
     * Sizes the shared paint so text is at least the base size and at least as tall as the tallest
     * element in list. Example: base 40, paint line height 50 and an element 100 high give 40 / 50
     * * 100 = 80, so the size becomes 80. An empty list keeps the base size; every item must be a
     * DisplayElement.
     */
    public Paint getScaledPaint(List list, boolean refresh) {
        if (refresh || cachedPaint == null) {
            float baseSize = getScaledSize() * resolveTextStyle().getWeight();
            float scaledSize = baseSize;
            for (Object item : list) {
                DisplayElement displayElement = (DisplayElement) item;
                scaledSize = Math.max(scaledSize, (baseSize / (-paint.ascent() + paint.descent())) * displayElement.getSize().y);
            }
            if (cachedPaint == null) {
                cachedPaint = new Paint(paint);
            }
            cachedPaint.setTextSize(scaledSize);
            cachedPaint.setColor(resolveColor(null));
        }
        return cachedPaint;
    }

    /**
     * Constants become their catalog reference, or their unit when there is no reference, behind a
     * decoded prefix; SETTING and ROW append a suffix chosen by the vibration setting or by the
     * row's children; any other command uses its enum name.
     */
    public String buildCommandText(CalculatorCommand calculatorCommand, String text) {
        if (calculatorCommand == CalculatorCommand.CONSTANT) {
            if (ElementEntry.isConstantKey(text)) {
                ElementEntry constant = ConstantCatalog.findEntry(text);
                text = constant.getReference() != null ? constant.getReference() : constant.getUnit();
            }
            return TouchState.decodeString("") + text;
        }
        String name = calculatorCommand.name();
        if (calculatorCommand == CalculatorCommand.SETTING) {
            text = name + (ConstantMemory.getInstance().isVibrateOnKey() ? SystemInfo.decodeString("") : TouchState.decodeString(""));
        } else if (calculatorCommand == CalculatorCommand.ROW) {
            // This branch assumes the element is a RowBox; on any other element the cast throws
            // ClassCastException.
            RowBox rowBox = (RowBox) this;
            text = name + (rowBox.childCount() >= 2 && !(rowBox.getChild(1) instanceof LayoutBox) ? TouchState.decodeString("") : SystemInfo.decodeString(""));
        } else if (calculatorCommand != CalculatorCommand.CONSTANT) {
            text = name;
        }
        return StringResources.format("" + text, new Object[0]);
    }

    public void prepareTextLayout(NodeState nodeState) {
        // The renderer is rebuilt only when missing or when the scaled size changed since it was
        // built; the size handed to it is truncated to int.
        if (nodeState.textLayout == null || nodeState.scale != getScaledSize()) {
            LabeledValue2 resolveTextStyle = resolveTextStyle();
            int scaledSize = (int) (getScaledSize() * resolveTextStyle.getWeight());
            nodeState.textLayout = new FormulaRenderer(buildCommandText(nodeState.command, nodeState.label), resolveTextStyle.getName(), resolveTextStyle.getName(), resolveTextStyle.getName(), scaledSize, -16777216, null, resolveTextStyle.getCount());
            nodeState.scale = getScaledSize();
        }
        // A max line width of zero is taken as not yet laid out, so layout runs lazily on first
        // use.
        if (nodeState.textLayout.getMaxLineWidth() == 0.0F) {
            nodeState.textLayout.layout();
        }
    }

    public void drawItem(Canvas canvas, NodeState nodeState) {
        drawLayout(canvas, nodeState, null);
    }

    public float getAscentOffset() {
        return -paint.ascent();
    }

    /**
     * Reuses the existing Paint object so every holder of paint sees the update; text size is the
     * scaled size times the style weight, e.g. 20 * 1.2 = 24.
     */
    public void updatePaint() {
        LabeledValue2 resolveTextStyle = resolveTextStyle();
        int resolveColor = resolveColor(null);
        Typeface create = Typeface.create(resolveTextStyle.getName(), resolveTextStyle.getCount());
        if (paint == null) {
            paint = new Paint();
        }
        paint.setTypeface(create);
        float scaledSize = getScaledSize();
        float weight = resolveTextStyle.getWeight();
        paint.setTextSize(scaledSize * weight);
        paint.setAntiAlias(true);
        paint.setColor(resolveColor);
    }

    public LabeledValue2 resolveTextStyle() {
        return UiUtils.findFragment(theme.getText()).getLayoutStyle(theme.isEnabled() ? "" : "", ConstantMemory.getInstance().getLayout());
    }

    /**
     * Single-element form of getScaledPaint: the size is scaled to the element's height without
     * the base-size floor, e.g. base 30, line height 40 and element height 60 give 45; with null
     * it stays at the base size.
     */
    public Paint getPaintForItem(DisplayElement displayElement, boolean refresh) {
        if (refresh || cachedPaint == null) {
            float scaledSize = getScaledSize() * resolveTextStyle().getWeight();
            if (displayElement != null) {
                scaledSize = (scaledSize / (-paint.ascent() + paint.descent())) * displayElement.getSize().y;
            }
            if (cachedPaint == null) {
                cachedPaint = new Paint(paint);
            }
            cachedPaint.setTextSize(scaledSize);
            cachedPaint.setColor(resolveColor(null));
        }
        return cachedPaint;
    }

    public void drawText(Canvas canvas, float x, String text) {
        drawTextColored(canvas, x, text, null);
    }

    public PointF measureItem(DisplayElement displayElement) {
        Paint paintForItem = getPaintForItem(displayElement, false);
        return new PointF(paintForItem.measureText(StringResources.format(SystemInfo.decodeString(""), new Object[0])), -paintForItem.ascent() + paintForItem.descent());
    }

    /**
     * Sets the color on the shared paint itself, so it remains in effect for later drawing with
     * paint; text is drawn on the baseline.
     */
    public void drawTextColored(Canvas canvas, float x, String text, String colorKey) {
        int resolveColor = resolveColor(colorKey);
        paint.setColor(resolveColor);
        canvas.drawText(text, x, baseline, paint);
    }

    /**
     * Preference order: the color for colorKey when one is given and found, then a lookup made
     * only while the theme is selected, then a final default lookup; a null from that last lookup
     * makes the unboxing throw NullPointerException.
     */
    public int resolveColor(String colorKey) {
        Renderer renderer = UiUtils.findFragment(theme.getText());
        Integer color = colorKey != null ? renderer.getColor(colorKey) : null;
        if (color == null && theme.isSelected()) {
            color = renderer.getColor("");
        }
        if (color == null) {
            color = renderer.getColor("");
        }
        return color.intValue();
    }

    /**
     * One scaled space width times the gap factor plus one, the same distance as the outer edge of
     * getSideBounds.
     */
    public float getTextSpacing() {
        return measureSpace(paint) * (AppConstants.SIDE_GAP_FACTOR + 1.0F);
    }

    public float measureSpace(Paint paint) {
        return AppConstants.SPACE_WIDTH_FACTOR * paint.measureText(" ");
    }

    public void drawLayout(Canvas canvas, NodeState nodeState, String colorKey) {
        prepareTextLayout(nodeState);
        float x = Float.isNaN(nodeState.cachedX) ? 0.0F : nodeState.cachedX;
        // Without a cached vertical position the text is aligned on the baseline.
        float y = (Float.isNaN(nodeState.cachedY) ? baseline : nodeState.cachedY) - nodeState.textLayout.getFirstLineHeight();
        Rect clipBounds = canvas.getClipBounds();
        // Draws only when the layout's box overlaps the clip rectangle. Example: with clip left 0
        // and right 100, x = 120 fails x < right, so nothing is drawn.
        if (x < clipBounds.right && nodeState.textLayout.getMaxLineWidth() + x > clipBounds.left && y < clipBounds.bottom && nodeState.textLayout.getTotalHeight() + y > clipBounds.top) {
            nodeState.textLayout.setPaintColor(resolveColor(colorKey));
            nodeState.textLayout.draw(canvas, x, y);
        }
    }

    /**
     * Returns the given paint unchanged when colorKey is null or has no color; otherwise returns a
     * copy with that color, leaving the original untouched.
     */
    public Paint withColor(Paint paint, String colorKey) {
        if (colorKey == null) {
            return paint;
        }
        Integer color = UiUtils.findFragment(theme.getText()).getColor(colorKey);
        if (color == null) {
            return paint;
        }
        Paint paint2 = new Paint(paint);
        paint2.setColor(color.intValue());
        return paint2;
    }

    public float measureText(String text) {
        return paint.measureText(text);
    }

    /**
     * The device height factor is replaced by 1 when the theme is fixed. Example: factor 1.5,
     * element scale 2 and theme scale 1 give 3.
     */
    public float getScaledSize() {
        return (theme.isFixed() ? 1.0F : UiUtils.getHeightScale(theme.isFixed())) * getScale() * theme.getScale();
    }

    public float getDescent() {
        return paint.descent();
    }

    public float scaleWidth(Paint paint, float factor) {
        return paint.measureText(" ") * factor;
    }

    /**
     * Returns a strip one scaled space wide just outside the element, on the left for source index
     * 0 and on the right for index 1, null otherwise. Example: gap factor 0.5, space 10 and width
     * 100 give x from -15 to -10 or from 105 to 115.
     */
    public RectF getSideBounds() {
        int index = getChildren().getIndex();
        if (index == 0) {
            float measureSpace = measureSpace(paint);
            return new RectF((-AppConstants.SIDE_GAP_FACTOR - 1.0F) * measureSpace, 0.0F, (-AppConstants.SIDE_GAP_FACTOR) * measureSpace, size.y);
        } else if (index != 1) {
            return null;
        } else {
            float measureSpace2 = measureSpace(paint);
            return new RectF(size.x + (AppConstants.SIDE_GAP_FACTOR * measureSpace2), 0.0F, size.x + ((AppConstants.SIDE_GAP_FACTOR + 1.0F) * measureSpace2), size.y);
        }
    }

    public float getLayoutWidth(NodeState nodeState) {
        prepareTextLayout(nodeState);
        return nodeState.textLayout.getMaxLineWidth();
    }

    // Passes the touch to the child whose horizontal span contains it, or moves the cursor to an edge.
    public void routeTouch(PointF pointF) {
        int childCount = children.getChildCount();
        boolean exhausted = children.isExhausted();
        int index = 0;
        float left = Float.NEGATIVE_INFINITY;
        // With the source exhausted, touches before a first boundary call activate and
        // selectFirst: the boundary is half the first child's x, half this element's width when it
        // is empty and accepts input, or infinity when empty otherwise; a first child without an
        // element leaves no such region.
        if (exhausted) {
            if (childCount > 0) {
                if (children.getChild(0).getUserData() != null) {
                    left = ((DisplayElement) children.getChild(0).getUserData()).getPosition().x / 2.0F;
                }
            } else if (children.acceptsInput()) {
                left = size.x / 2.0F;
            } else {
                left = Float.POSITIVE_INFINITY;
            }
            if (pointF.x < left) {
                children.activate();
                children.selectFirst();
                return;
            }
        }
        // Each child owns the span from the previous boundary to the midpoint between its right
        // edge and the next child's left edge. Example: a child at 0 with width 20 and the next at
        // 30 give a boundary at 25, so x = 22 goes to the first child as local x 22.
        while (index < childCount) {
            DisplayElement displayElement = (DisplayElement) children.getChild(index).getUserData();
            float right;
            if (index < childCount - 1) {
                DisplayElement nextElement = (DisplayElement) children.getChild(index + 1).getUserData();
                if (displayElement != null && nextElement != null) {
                    float nextX = nextElement.getPosition().x;
                    right = (displayElement.getPosition().x + displayElement.getSize().x + nextX) / 2.0F;
                } else {
                    right = left;
                }
            } else if (displayElement != null) {
                // The last child reaches halfway to this element's right edge when the source
                // accepts input there, otherwise to infinity.
                if (children.acceptsInput()) {
                    right = (displayElement.getPosition().x + displayElement.getSize().x + size.x) / 2.0F;
                } else {
                    right = Float.POSITIVE_INFINITY;
                }
            } else {
                right = left;
            }
            if (pointF.x >= left && pointF.x < right) {
                displayElement.routeTouch(new PointF(pointF.x - displayElement.getPosition().x, pointF.y - displayElement.getPosition().y));
                return;
            }
            index++;
            left = right;
        }
        // Touches at or past the last boundary call activate and selectLast only when the source
        // accepts input; otherwise they are dropped.
        if (children.acceptsInput() && pointF.x >= left) {
            children.activate();
            children.selectLast();
        }
    }

    /**
     * Tests the element's own box from the origin against the clip, so the canvas must already be
     * translated to the element, as drawChild does.
     */
    public void drawIfVisible(Canvas canvas, DisplayElement displayElement, String colorKey) {
        Rect clipBounds = canvas.getClipBounds();
        if (clipBounds.right > 0 && displayElement.getSize().x > clipBounds.left && clipBounds.bottom > 0 && displayElement.getSize().y > clipBounds.top) {
            displayElement.drawContent(canvas, colorKey);
        }
    }

    /**
     * True only when the theme carries an error, a source is set, the source is standalone if
     * requireStandalone is true, and the source's error is not NONE and equals the theme's error.
     */
    public boolean isActive(boolean requireStandalone) {
        if (theme.getError() == null || children == null) {
            return false;
        }
        if (requireStandalone && !children.isStandalone()) {
            return false;
        }
        if (children.getError() == CalculatorError.NONE) {
            return false;
        }
        if (children.getError() != theme.getError()) {
            return false;
        }
        return true;
    }

    public void drawChild(Canvas canvas, DisplayElement displayElement, String colorKey) {
        canvas.save();
        canvas.translate(displayElement.getPosition().x, displayElement.getPosition().y);
        drawIfVisible(canvas, displayElement, colorKey);
        canvas.restore();
    }

    /**
     * Replaces the text with a fixed string when either flag is set, primary taking precedence;
     * with both flags false the text comes back as given.
     */
    public String filterText(String text, boolean primary, boolean secondary) {
        if (primary) {
            text = "";
        } else if (secondary) {
            text = "";
        }
        return text;
    }

    // Decodes a string whose characters were XOR-ed with alternating keys, starting from the end.
    public static String decodeString(Object encoded) {
        // The argument must be a String or the cast throws. For length 3, index 2 uses key 104,
        // index 1 uses 107 and index 0 uses 104; the result has the input's length.
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        int length2 = length - 1;
        int i = length2;
        while (i >= 0) {
            char charAt = text.charAt(i);
            length = i - 1;
            chars[i] = (char) (charAt ^ 104);
            if (length < 0) {
                break;
            }
            length2 = length - 1;
            chars[length] = (char) (text.charAt(length) ^ 107);
            i = length2;
        }
        return new String(chars);
    }
}
