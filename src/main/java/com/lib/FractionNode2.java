/*
 * Display element that lays out and draws a scaled-down numerator followed by a full-size
 * denominator set between two text marks. layoutContent sizes both children, places them left to
 * right after the node's own label, and sets the node's baseline and size; drawContent draws the
 * label, then translates the canvas to each child's stored position and paints the marks around
 * the denominator. The child setters reparent children, and setCommand lazily creates the
 * NodeState that carries the label's command and layout.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

public final class FractionNode2 extends DisplayElement {
    private static final float NUMERATOR_SCALE = 0.75f;
    /**
     * Only this fraction of the numerator's baseline is subtracted from the node baseline, so the
     * numerator sits lower than full baseline alignment would put it.
     */
    private static final float NUMERATOR_OFFSET_RATIO = 0.65f;

    private DisplayElement numerator;
    private DisplayElement denominator;
    private NodeState layoutState;

    @Override // com.lib.DisplayElement
    public void layoutContent() {
        updatePaint();
        // The value from getAscentOffset serves as a lower bound for the node's baseline.
        float descent = getAscentOffset();
        this.layoutState.cachedY = 0.0f;

        float numeratorHeight = 0.0f;
        float numeratorWidth = 0.0f;
        float denominatorHeight = 0.0f;
        float denominatorWidth = 0.0f;
        float denominatorBaseline = 0.0f;

        // Layout starts with the width of the node's own label from layoutState, so both children
        // are placed after it.
        size.x = getLayoutWidth(layoutState);

        if (numerator != null) {
            numerator.setScale(NUMERATOR_SCALE * getScale());
            numerator.layoutContent();
            PointF numeratorSize = numerator.getSize();
            // numeratorWidth actually holds the numerator's x position, the width used before it.
            numeratorWidth = size.x;
            size.x += numeratorSize.x;
            numeratorHeight = numeratorSize.y;
        }

        if (denominator != null) {
            denominator.setScale(getScale());
            denominator.layoutContent();
            getPaintForItem(denominator, true);
            float separatorWidth = measureLabel().x;
            PointF denominatorSize = denominator.getSize();
            // The denominator starts one mark width after the numerator, and the total width adds
            // a second mark after it. Example: label 10, numerator 8, mark 4 and denominator 20
            // give numerator x 10, denominator x 22 and width 46.
            denominatorWidth = size.x + separatorWidth;
            size.x = denominatorWidth + denominatorSize.x + separatorWidth;
            denominatorBaseline = denominator.getBaseline();
            denominatorHeight = denominatorSize.y;
        }

        // The larger of the node's ascent offset and the denominator's baseline becomes the
        // baseline, so the denominator's baseline can align with the node's.
        baseline = Math.max(descent, denominatorBaseline);
        layoutState.cachedX = baseline;
        float totalHeight = baseline + getDescent();

        float numOffset = 0.0f;
        float denOffset = 0.0f;

        if (numerator != null) {
            // Example: baseline 20 and numerator baseline 12 give an offset of 20 - 7.8 = 12.2.
            numOffset = baseline - numerator.getBaseline() * NUMERATOR_OFFSET_RATIO;
            numerator.setPosition(numeratorWidth, numOffset);
        }
        if (denominator != null) {
            denOffset = baseline - denominator.getBaseline();
            denominator.setPosition(denominatorWidth, denOffset);
        }

        // Height covers the node's descent and the bottom of whichever child reaches lowest.
        size.y = Math.max(totalHeight, Math.max(numOffset + numeratorHeight, denOffset + denominatorHeight));
    }

    public void setCommand(CalculatorCommand command) {
        if (this.layoutState == null) {
            this.layoutState = new NodeState(this);
        }
        NodeState state = this.layoutState;
        state.command = command;
        // Resets textLayout so nothing laid out for the previous command is kept.
        state.textLayout = null;
    }

    public void setNumerator(DisplayElement displayElement) {
        // Detaches the old numerator before attaching the new one, so a replaced child no longer
        // points back at this node.
        DisplayElement parent = this.numerator;
        if (parent != null) {
            parent.setParent((DisplayElement) null);
        }
        this.numerator = displayElement;
        DisplayElement numeratorElement = this.numerator;
        if (numeratorElement != null) {
            numeratorElement.setParent(this);
        }
    }

    @Override // com.lib.DisplayElement
    public void drawContent(Canvas canvas, String str) {
        // Assumes getChildren returns a CommandNode; the cast throws otherwise.
        CommandNode parent = (CommandNode) getChildren();
        String filteredText = filterText(str, isActive(true), parent.hasAdjacentSeparator());
        drawLayout(canvas, this.layoutState, filteredText);
        float numeratorRight = 0.0f;

        if (this.numerator != null) {
            canvas.save();
            canvas.translate(this.numerator.getPosition().x, this.numerator.getPosition().y);
            drawIfVisible(canvas, this.numerator, filteredText);
            canvas.restore();
            numeratorRight = this.numerator.getPosition().x + this.numerator.getSize().x;
        }

        float denominatorLeft = 0.0f;
        if (this.denominator != null) {
            Paint denominatorPaint = getPaintForItem(this.denominator, false);
            if (filteredText != null) {
                denominatorPaint = withColor(denominatorPaint, filteredText);
            }
            // Opening mark drawn at the numerator's right edge; a y of minus ascent puts the
            // text's top at the canvas origin.
            canvas.drawText(StringResources.format(SelectionState2.decode(""), new Object[0]),
                    numeratorRight, -denominatorPaint.ascent(), denominatorPaint);
            denominatorLeft = this.denominator.getPosition().x + this.denominator.getSize().x;
            canvas.drawText(StringResources.format(Formatter.decode(""), new Object[0]),
                    denominatorLeft, -denominatorPaint.ascent(), denominatorPaint);
            canvas.save();
            canvas.translate(this.denominator.getPosition().x, this.denominator.getPosition().y);
            // The denominator is drawn with null text, unlike the numerator, which receives
            // filteredText.
            drawIfVisible(canvas, this.denominator, null);
            canvas.restore();
        }
    }

    public void setDenominator(DisplayElement displayElement) {
        DisplayElement parent = this.denominator;
        if (parent != null) {
            parent.setParent((DisplayElement) null);
        }
        this.denominator = displayElement;
        DisplayElement denominatorElement = this.denominator;
        if (denominatorElement != null) {
            denominatorElement.setParent(this);
        }
    }

    public DisplayElement getDenominator() {
        return this.denominator;
    }

    /**
     * Width of the closing mark and its full text height under the denominator's paint;
     * layoutContent uses this width for both marks.
     */
    public PointF measureLabel() {
        Paint denominatorPaint = getPaintForItem(this.denominator, false);
        String label = StringResources.format(Formatter.decode(""), new Object[0]);
        return new PointF(denominatorPaint.measureText(label), -denominatorPaint.ascent() + denominatorPaint.descent());
    }

    public FractionNode2(CalcViewState calcViewState) {
        super(calcViewState);
    }

    public DisplayElement getNumerator() {
        return this.numerator;
    }

    public CalculatorCommand getCommand() {
        NodeState state = this.layoutState;
        // Before any setCommand call there is no state, so the command defaults to TB.
        return state == null ? CalculatorCommand.TB : state.command;
    }
}
