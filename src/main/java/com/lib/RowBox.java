/*
 * Lays out and draws a horizontal row of child display elements after the row's own label, held in
 * a lazily created NodeState. layoutContent first scales and lays out each child to find a shared
 * baseline. It then places the label and the children left to right, each child shifted so its
 * baseline lines up with the row's. drawContent repeats the same trailing-child rule as
 * layoutContent, then draws each child translated to the position set during layout, so layout
 * must run before drawing.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

import java.util.ArrayList;
import java.util.List;

public class RowBox extends DisplayElement {
    private static final String PREFIX = "";
    private static final String SUFFIX = "";
    private static final String SEPARATOR = "";
    /**
     * May contain null slots; every loop below skips them.
     */
    private List children = new ArrayList();
    private NodeState content;
    /**
     * X offset where the prefix text is drawn, recorded during layout for drawContent.
     */
    private float textX;

    public RowBox(CalcViewState state) {
        super(state);
        this.content = null;
    }

    /**
     * Inserts at the index and shifts later children right. A null child takes a slot but gets no
     * parent.
     */
    public void addChild(int index, DisplayElement child) {
        this.children.add(index, child);
        if (child != null) {
            child.setParent(this);
        }
    }

    /**
     * Null until setText or setCommand has created the NodeState.
     */
    public String getText() {
        NodeState nodeState = this.content;
        return nodeState == null ? null : nodeState.label;
    }

    /**
     * Clearing textLayout forces the label's layout to be rebuilt on the next pass.
     */
    public void setText(String text) {
        if (this.content == null) {
            this.content = new NodeState(this);
        }
        NodeState nodeState = this.content;
        nodeState.label = text;
        nodeState.textLayout = null;
    }

    /**
     * Returns NONE when no NodeState exists yet, so isEditable and layoutContent can call it
     * safely before any setter.
     */
    public CalculatorCommand getCommand() {
        NodeState nodeState = this.content;
        return nodeState == null ? CalculatorCommand.NONE : nodeState.command;
    }

    public int childCount() {
        return this.children.size();
    }

    public DisplayElement getChild(int index) {
        return (DisplayElement) this.children.get(index);
    }

    public void removeChild(int index) {
        this.children.remove(index);
    }

    /**
     * Creates the NodeState on first use, like setText, and clears the cached text layout so the
     * new command is reflected.
     */
    public void setCommand(CalculatorCommand command) {
        if (this.content == null) {
            this.content = new NodeState(this);
        }
        NodeState nodeState = this.content;
        nodeState.command = command;
        nodeState.textLayout = null;
    }

    @Override
    public void layoutContent() {
        updatePaint();
        this.size.x = 0.0f;
        this.size.y = 0.0f;
        this.baseline = 0.0f;
        // Computed before the trailing-child check, which may lower it by one.
        int numChildren = this.children.size();
        // the trailing box is left out unless the row is expanded or selected
        if (getCommand().isEditable() && !getChildren().isActive() && !getChildren().hasAdjacentSeparator() && numChildren > 0 && (this.children.get(numChildren - 1) instanceof LayoutBox)) {
            // Example: with three children the last being a LayoutBox, an editable command, and an
            // owner neither active nor next to a separator, only two children are laid out.
            // drawContent repeats this test, so the two must change together.
            numChildren--;
        }
        int i;
        for (i = 0; i < numChildren; i++) {
            DisplayElement child = (DisplayElement) this.children.get(i);
            if (child != null) {
                child.setScale(getScale());
                child.layoutContent();
                // The row baseline is the deepest child baseline. Example: child baselines 10 and
                // 14 give 14.
                this.baseline = Math.max(this.baseline, child.getBaseline());
            }
        }
        // The label's ascent offset can push the baseline lower than any child's.
        this.baseline = Math.max(this.baseline, getAscentOffset());
        // Needs a NodeState, so setText or setCommand must have run before layout.
        this.content.cachedY = 0.0f;
        this.content.cachedX = this.baseline;
        // The label comes first in the row; its width is where the children start.
        this.size.x += getLayoutWidth(this.content);
        this.textX = this.size.x;
        // At least one child must remain after the trailing-child rule.
        Assertions.check(numChildren > 0);
        Paint paint = getScaledPaint(this.children, true);
        this.size.x += paint.measureText(PREFIX);
        i = 0;
        int n = numChildren;
        while (i < n) {
            DisplayElement child = (DisplayElement) this.children.get(i);
            if (child != null) {
                // Aligns baselines: with a row baseline of 14, a child with baseline 10 is placed
                // at y = 4.
                child.setPosition(this.size.x, this.baseline - child.getBaseline());
                this.size.x += child.getSize().x;
                // Height is the lowest child bottom, measured from the top of the row.
                this.size.y = Math.max(this.size.y, child.getPosition().y + child.getSize().y);
            }
            if (i < n - 1) {
                // Separators fall only between children, never after the last one.
                this.size.x += measureText(SEPARATOR);
            }
            i++;
        }
        this.size.x += paint.measureText(SUFFIX);
        // Keeps room below the baseline for the label's descent even when the children are
        // shallower.
        this.size.y = Math.max(this.size.y, getDescent() + this.baseline);
    }

    /**
     * Detaches the replaced child before attaching the new one, so the old child's parent no
     * longer points here. The index must already exist.
     */
    public void setChild(int i, DisplayElement child) {
        DisplayElement oldChild = (DisplayElement) this.children.get(i);
        if (oldChild != null) {
            oldChild.setParent((DisplayElement) null);
        }
        this.children.set(i, child);
        if (child != null) {
            child.setParent(this);
        }
    }

    @Override
    public boolean isEditable() {
        return getCommand().isEditable();
    }

    /**
     * Appends the decoded PREFIX after the text built by the superclass.
     */
    @Override
    public String buildCommandText(CalculatorCommand command, String separator) {
        StringBuilder sb = new StringBuilder();
        sb.insert(0, super.buildCommandText(command, separator));
        sb.append(Expression.decodeText(PREFIX));
        return sb.toString();
    }

    @Override
    public void drawContent(Canvas canvas, String label) {
        // Cast fails unless the owner returned by getChildren() is a CommandNode.
        CommandNode cc = (CommandNode) getChildren();
        String str = filterText(label, isActive(true), cc.hasAdjacentSeparator());
        int size = this.children.size();
        // Tracks the right edge of the last non-null child drawn, where separators and the suffix
        // are placed.
        float x = 0.0f;
        Paint paint = withColor(getPaintForItem(this, false), str);
        drawLayout(canvas, this.content, str);
        canvas.drawText(PREFIX, this.textX, -paint.ascent(), paint);
        if (getCommand().isEditable() && !getChildren().isActive() && !getChildren().hasAdjacentSeparator() && size > 0 && (this.children.get(size - 1) instanceof LayoutBox)) {
            size--;
        }
        int i = 0;
        for (int n = size; i < n; i++) {
            DisplayElement child = (DisplayElement) this.children.get(i);
            if (child != null) {
                canvas.save();
                canvas.translate(child.getPosition().x, child.getPosition().y);
                // The canvas is translated to the child's layout position first, so the child
                // draws in its own coordinates; save and restore undo the translation.
                drawIfVisible(canvas, child, null);
                canvas.restore();
                x = child.getPosition().x + child.getSize().x;
            }
            if (i < n - 1) {
                drawText(canvas, x, SEPARATOR);
            }
        }
        canvas.drawText(SUFFIX, x, -paint.ascent(), paint);
    }

    /**
     * Hit area beside the row, one space wide. Index 0 gives a rect to the left, index 1 to the
     * right, any other index null. Example: with space width w = 10 and factor k, the left rect
     * spans x from -10 - 10k to -10k.
     */
    @Override
    public RectF getSideBounds() {
        int side = getChildren().getIndex();
        if (side == 0) {
            float w = measureSpace(this.paint);
            return new RectF((-1.0f - AppConstants.SCALE_DEF_QA) * w, 0.0f, (-AppConstants.SCALE_DEF_QA) * w, this.size.y);
        } else if (side != 1) {
            return null;
        } else {
            float w2 = measureSpace(this.paint);
            return new RectF(this.size.x + (AppConstants.SCALE_DEF_QA * w2), 0.0f, this.size.x + ((1.0f + AppConstants.SCALE_DEF_QA) * w2), this.size.y);
        }
    }
}
