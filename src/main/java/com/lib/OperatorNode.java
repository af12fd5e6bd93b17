/*
 * Display element that lays out a command glyph next to one optional child element, and draws two
 * formatted texts on either side of the child when hasChild allows. When the node is not flagged,
 * the command comes first and the child follows it; when flagged, the child sits at the left and
 * the command's offset is moved past it. layoutContent must run before drawContent, because
 * drawing reads the child position and the command offsets it sets.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

public final class OperatorNode extends DisplayElement {
    private DisplayElement child;
    private NodeState command;
    private boolean flagged;

    /**
     * Worked example: command width 10, child width 30, separator width 4 gives size.x = 10 + 30 +
     * 8 = 48; unflagged, the child sits at x 14, while flagged it sits at x 4 and the command
     * offset is 38.
     */
    @Override
    public void layoutContent() {
        this.updatePaint();
        final float layoutWidth = this.getLayoutWidth(this.command);
        this.size.x = layoutWidth;
        final float ascentOffset = this.getAscentOffset();
        float n;
        float y;
        float y2;
        // The child is laid out at this node's scale before being measured, so its size and
        // baseline are current.
        if (this.child != null) {
            this.child.setScale(this.getScale());
            this.child.layoutContent();
            // The separator width n is measured only when hasChild is true; otherwise the child is
            // placed flush with no gap on either side.
            if (this.hasChild()) {
                this.getPaintForItem(this.child, true);
                n = this.measureItem(this.child).x;
            } else {
                n = 0.0f;
            }
            this.size.x += this.child.getSize().x + n * 2.0f;
            y = this.child.getBaseline();
            y2 = this.child.getSize().y;
        } else {
            y = (n = (y2 = 0.0f));
        }
        // The baseline is the larger of the child's baseline and this node's ascent, and the child
        // is moved down by the difference so both share one baseline.
        this.baseline = Math.max(y, ascentOffset);
        final float n2 = this.baseline + this.getDescent();
        if (this.child != null) {
            this.child.setPosition(n + (this.flagged ? 0.0f : layoutWidth), this.baseline - this.child.getBaseline());
        }
        if (!this.flagged) {
            n = 0.0f;
        } else {
            n = this.child.getSize().x + n * 2.0f;
        }
        // cachedY receives the command's horizontal offset (0 unless flagged) and cachedX the
        // baseline.
        this.command.cachedY = n;
        this.command.cachedX = this.baseline;
        // Height is the taller of the child and this node's own baseline plus descent.
        this.size.y = Math.max(y2, n2);
    }

    /**
     * Clears the old child's parent link before replacing it, so a removed element does not keep
     * pointing at this node; null simply detaches.
     */
    public void setChild(final DisplayElement child) {
        if (this.child != null) {
            this.child.setParent(null);
        }
        this.child = child;
        if (child != null) {
            child.setParent(this);
        }
    }

    /**
     * The flanking texts are drawn at the child's top, shifted down by the paint ascent so they
     * align with the child's text. The child is drawn inside save/translate/restore so it paints
     * in its own coordinates without moving the command drawn afterwards.
     */
    @Override
    public void drawContent(final Canvas canvas, String referenceText) {
        this.updatePaint();
        final boolean active = this.isActive(true);
        if (this.child != null) {
            if (this.hasChild()) {
                referenceText = this.filterText(referenceText, active, this.getChildren()
                        .hasAdjacentSeparator());
                final float x = this.measureItem(this.child).x;
                final Paint withColor = this.withColor(this.getPaintForItem(this.child, false),
                        referenceText);
                canvas.drawText(StringResources.format(
                        StringDecoder.decode(""), new Object[0]), this.child.getPosition().x - x, this.child
                        .getPosition().y + -withColor.ascent(), withColor);
                canvas.drawText(StringResources.format(
                        StringDecoder.decode(""), new Object[0]), this.child.getPosition().x + this.child.getSize().x,
                        this.child.getPosition().y + -withColor.ascent(), withColor);
            }
            canvas.save();
            canvas.translate(this.child.getPosition().x, this.child.getPosition().y);
            this.drawIfVisible(canvas, this.child, null);
            canvas.restore();
        }
        this.drawLayout(canvas, this.command,
                this.filterText(referenceText, active, false));
    }

    public void setFlagged(final boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * NodeState is created on the first call; textLayout is cleared so no layout from the previous
     * command stays cached.
     */
    public void setCommand(final CalculatorCommand calculatorCommand) {
        if (this.command == null) {
            this.command = new NodeState(this);
        }
        this.command.command = calculatorCommand;
        this.command.textLayout = null;
    }

    /**
     * Depends on getChildren, not on the child field, and casts it to CommandNode, so the children
     * object must be a CommandNode when present.
     */
    public boolean hasChild() {
        return this.getChildren() != null && ((CommandNode) this.getChildren()).canAppendNext();
    }

    public OperatorNode(final CalcViewState calcViewState) {
        super(calcViewState);
        this.flagged = false;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    @Override
    public boolean isEditable() {
        return this.hasChild();
    }

    public DisplayElement getChild() {
        return this.child;
    }

    /**
     * Returns NONE until setCommand has been called.
     */
    public CalculatorCommand getCommand() {
        return (this.command == null) ? CalculatorCommand.NONE : this.command.command;
    }
}
