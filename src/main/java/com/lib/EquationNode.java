/*
 * Lays out and draws an element made of three children: upper, inner and result. layoutContent
 * runs evaluate when a child has been replaced, then scales and lays out each child. It places
 * upper under a bar, a bracketed inner beside it, and an optional label plus result on the right.
 * drawContent reuses the widths, offsets and positions stored by layoutContent, so layout must run
 * before drawing. The evalFailed flag set by evaluate only decides which part drawContent passes
 * the selection state to.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

public final class EquationNode extends DisplayElement {
    public static final float SCRIPT_SCALE = 0.6f;

    private static final String CLOSE_PAREN = ")";
    private static final String OPEN_PAREN = "(";
    private static final String EMPTY_PREFIX = "";
    private static final String EQUALS_TEXT = " = ";
    private static final String EMPTY_SUFFIX = "";

    /**
     * Factor on this element's text size for the label drawn before result.
     */
    private static final float SMALL_SCALE = 0.75f;
    /**
     * Multiplies inner's baseline when placing result, so result's baseline lands 1.2 inner
     * baselines below inner's top.
     */
    private static final float LINE_SPACING = 1.2f;

    public DisplayElement inner;
    public DisplayElement result;
    public DisplayElement upper;

    /**
     * Extra space added above the bar when inner is taller than the upper stack, and zero
     * otherwise; written by layoutContent and read by drawContent.
     */
    private float centerOffset;
    private float labelWidth;
    private float openParenWidth;
    /**
     * True only after evaluate catches a CalculatorException; drawContent uses it to pick which
     * part gets the selection coloring.
     */
    private boolean evalFailed;
    private float parenWidth;
    /**
     * Top of the bar drawn by drawContent, already including centerOffset.
     */
    private float lineHeight;
    private float upperWidth;
    /**
     * Starts true and is set again by each setter given a non-null child; evaluate clears it
     * first, so a failed evaluation is not repeated on every layout.
     */
    private boolean needsCalc = true;

    public EquationNode(CalcViewState calcViewState) {
        super(calcViewState);
    }

    public DisplayElement getInner() {
        return inner;
    }

    public DisplayElement getResult() {
        return result;
    }

    public DisplayElement getUpper() {
        return upper;
    }

    @Override
    public void layoutContent() {
        // Evaluation is deferred to layout, so several child replacements in a row lead to one
        // evaluation.
        if (needsCalc) {
            evaluate();
        }
        updatePaint();
        // Children must be scaled and laid out before their sizes feed the positions below: upper
        // at 0.8, inner at 1.0 and result at 0.75 of this element's scale.
        upper.setScale(getScale() * 0.8f);
        upper.layoutContent();
        inner.setScale(getScale());
        inner.layoutContent();
        result.setScale(getScale() * 0.75f);
        result.layoutContent();

        Paint upperPaint = createPaint();
        float ascInternalLeading = upperPaint.measureText(EMPTY_PREFIX);
        upperWidth = ascInternalLeading + upper.getSize().x;

        float topPadding = scaleWidth(upperPaint, 0.2f);
        // Bar top is the upper paint's full text height (ascent plus descent) plus a 0.2 padding.
        lineHeight = (-upperPaint.ascent()) + upperPaint.descent() + topPadding;
        float lineThickness = scaleWidth(upperPaint, 0.3f);
        float betweenSpacing = scaleWidth(upperPaint, 0.2f);
        float smallGap = scaleWidth(paint, 0.6f);
        Paint innerPaint = getPaintForItem(inner, true);
        parenWidth = innerPaint.measureText(OPEN_PAREN);
        openParenWidth = innerPaint.measureText(OPEN_PAREN);
        labelWidth = 0.0f;
        // Label and result take space only when result has non-blank content or this element's
        // children are active; otherwise they add no width and their bottom is left out of the
        // height.
        boolean hasLabel = shouldShowResult();
        if (hasLabel) {
            FormulaRenderer label = createLabel();
            label.layout();
            labelWidth = label.getMaxLineWidth();
        }
        // upper part sits below the fraction bar, the whole stack is centred against the inner part
        float upperY = lineHeight + lineThickness + betweenSpacing;
        float totalHeight = lineThickness + upperY + betweenSpacing + upper.getSize().y;
        float centerY;
        // Example: stack height 40 against inner height 30 gives centerY 5, moving inner down to
        // the middle. With inner height 50 instead, centerOffset is 5, the bar and upper move down
        // by 5, and inner stays at the top.
        if (totalHeight > inner.getSize().y) {
            centerY = (totalHeight - inner.getSize().y) / 2;
            centerOffset = 0.0f;
        } else {
            centerOffset = (inner.getSize().y - totalHeight) / 2;
            lineHeight += centerOffset;
            upperY += centerOffset;
            centerY = 0.0f;
        }

        upper.setPosition(ascInternalLeading, upperY);
        // Horizontal order: upper column, small gap, opening paren, inner, closing paren width,
        // then optionally a gap, the label and result.
        float xPos = 0.0f + upperWidth + smallGap + parenWidth;
        inner.setPosition(xPos, centerY);
        xPos += inner.getSize().x + openParenWidth;
        if (hasLabel) {
            xPos += smallGap + labelWidth;
            // Puts result's baseline at centerY plus 1.2 times inner's baseline.
            float resultY = (centerY + inner.getBaseline() * LINE_SPACING) - result.getBaseline();
            result.setPosition(xPos, resultY);
            xPos += result.size.x;
        }

        size.x = xPos;
        // Height is the lowest bottom edge among the children, with result counted only when it is
        // shown.
        size.y = Math.max(upper.position.y + upper.size.y,
                Math.max(inner.position.y + inner.size.y,
                        hasLabel ? result.position.y + result.size.y : 0.0f));
        // Baseline follows inner, so this element lines up with its neighbors by inner's text.
        baseline = inner.position.y + inner.baseline;
    }

    public String getUpperText() {
        Expression children = upper.getChildren();
        return (upper != null && !CommandFactory.isBlankNode(children))
                ? ((CommandNode) children).getTag()
                : EMPTY_PREFIX;
    }

    /**
     * A copy of this element's paint at 80% text size, matching upper's 0.8 scale, so the shared
     * paint keeps its own size.
     */
    private Paint createPaint() {
        Paint paint = new Paint(this.paint);
        paint.setTextSize(this.paint.getTextSize() * 0.8f);
        return paint;
    }

    /**
     * Label text is getUpperText followed by " = ", at 75% of this element's text size in black;
     * drawContent then overrides the color.
     */
    private FormulaRenderer createLabel() {
        String labelText = new StringBuilder().insert(0, getUpperText()).append(EQUALS_TEXT).toString();
        float textSize = this.paint.getTextSize() * SMALL_SCALE;
        return new FormulaRenderer(
                labelText,
                "sans-serif",
                "sans-serif-condensed",
                "Times New Roman",
                textSize,
                Color.BLACK,
                null,
                0);
    }

    /**
     * Clears needsCalc first, so every return path ends the pending evaluation. A null child, or
     * an inner expression with an error or without an argument, resets evalFailed to false without
     * evaluating. Otherwise, under the engine lock, it differentiates inner's argument via
     * copy(false) against upper's children in the current angle mode. Only success or failure is
     * kept.
     */
    private void evaluate() {
        needsCalc = false;
        if (inner == null || upper == null || result == null) {
            evalFailed = false;
            return;
        }

        Expression equation = inner.getChildren();
        if (equation.getError() != CalculatorError.NONE || equation.getArgument() == null) {
            evalFailed = false;
            return;
        }

        synchronized (CalculatorEngine.LOCK) {
            try {
                TrigonometricMode angleMode = CalculatorEngine.getInstance().getState().getAngleMode();
                ExpressionSimplifier.getInstance().clone().differentiate(
                        equation.getArgument().copy(false),
                        upper.getChildren(),
                        null,
                        angleMode);
                evalFailed = false;
            } catch (CalculatorException exc) {
                evalFailed = true;
            }
        }
    }

    /**
     * Detaches the old child by clearing its parent, then attaches the new one and schedules
     * re-evaluation; passing null only detaches and schedules nothing.
     */
    public void setUpper(DisplayElement node) {
        if (upper != null) {
            upper.setParent((DisplayElement) null);
        }
        upper = node;
        if (node != null) {
            upper.setParent(this);
            needsCalc = true;
        }
    }

    /**
     * Same detach-then-attach steps as setUpper.
     */
    public void setResult(DisplayElement node) {
        if (result != null) {
            result.setParent((DisplayElement) null);
        }
        result = node;
        if (node != null) {
            result.setParent(this);
            needsCalc = true;
        }
    }

    private boolean shouldShowResult() {
        return !CommandFactory.isBlankNode(result.getChildren()) || getChildren().isActive();
    }

    /**
     * Same detach-then-attach steps as setUpper.
     */
    public void setInner(DisplayElement node) {
        if (inner != null) {
            inner.setParent((DisplayElement) null);
        }
        inner = node;
        if (node != null) {
            inner.setParent(this);
            needsCalc = true;
        }
    }

    @Override
    public void drawContent(Canvas canvas, String colorToken) {
        // Selection coloring goes to inner when evaluation succeeded and to the label and result
        // when it failed; upper and the bar always use the base color.
        boolean isSelected = isActive(true);
        String baseColor = filterText(colorToken, false, false);
        String innerColor = filterText(baseColor, evalFailed ? false : isSelected, false);
        String resultColorToken = filterText(baseColor, !evalFailed ? false : isSelected, false);
        float smallGap = scaleWidth(paint, 0.6f);

        Paint upperPaint = createPaint();
        float ascInternalLeading = upperPaint.measureText(EMPTY_PREFIX);
        // The prefix is centered within the upper column on the first text line, pushed down by
        // centerOffset.
        canvas.drawText(EMPTY_PREFIX, 0.0f + (upperWidth - ascInternalLeading) / 2, centerOffset + (-upperPaint.ascent()), upperPaint);

        Paint linePaint = withColor(this.paint, baseColor);
        float lineThickness = scaleWidth(upperPaint, 0.3f);
        // The bar spans the whole upper column from lineHeight, with the same 0.3 thickness used
        // in layout.
        canvas.drawRect(0.0f, lineHeight, upperWidth + 0.0f, lineHeight + lineThickness, linePaint);
        canvas.drawText(EMPTY_SUFFIX, 0.0f, upper.position.y + (-upperPaint.ascent()), upperPaint);

        drawChild(canvas, upper, baseColor);
        float xPos = 0.0f + (upperWidth + smallGap);

        Paint openParenPaint = getPaintForItem(inner, true);
        canvas.drawText(OPEN_PAREN, xPos, inner.position.y + (-openParenPaint.ascent()), openParenPaint);
        drawChild(canvas, inner, innerColor);

        // Closing paren starts at inner's stored right edge rather than at the running x.
        xPos = inner.position.x + inner.size.x;
        canvas.drawText(CLOSE_PAREN, xPos, inner.position.y + (-openParenPaint.ascent()), openParenPaint);

        if (shouldShowResult()) {
            // Matches the layout steps that add the closing paren width and a gap before the
            // label.
            xPos += openParenWidth + smallGap;
            FormulaRenderer label = createLabel();
            label.layout();
            label.setPaintColor(resolveColor(resultColorToken));
            // The label's top is set so its first line shares result's baseline.
            float labelY = result.getPosition().y + result.getBaseline() - label.getFirstLineHeight();
            label.draw(canvas, xPos, labelY);
            drawChild(canvas, result, resultColorToken);
        }
    }
}
