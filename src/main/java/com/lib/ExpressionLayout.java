/*
 * Lays out and draws a row of display elements separated by operator slots. Each gap between
 * neighbouring children has one NodeState slot, so slot i sits between items i and i+1, and
 * drawing and layout expect the slot list to be one shorter than the item list. layoutContent must
 * run before drawContent, because it fills each child's position and each slot's cachedY
 * (horizontal start), cachedX (vertical anchor) and cachedBaseline (width). A parentless layout
 * with a numeric theme precision wraps onto several lines at that width; any other layout places
 * everything on one baseline.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;

import java.util.ArrayList;
import java.util.List;

public final class ExpressionLayout extends DisplayElement {
    /**
     * Child elements in display order. An entry may be null, but a null still occupies its index,
     * so slot numbering stays aligned and the null still owns its neighbouring slots.
     */
    private List items = new ArrayList();
    /**
     * Holds one slot per gap between items; slot i belongs to the gap after item i.
     */
    private List slots = new ArrayList();
    private static final String SEPARATOR = " ";

    /**
     * Clearing textLayout stops the layout built for the previous command from being reused.
     */
    public void setSlotCommand(int index, CalculatorCommand command) {
        NodeState slot = (NodeState)this.slots.get(index);
        slot.command = command;
        slot.textLayout = null;
    }

    /**
     * Inserting shifts later items but not slots, so a matching addSlot call is needed to keep the
     * one-slot-per-gap alignment that drawContent and layoutContent index by.
     */
    public void addChild(int index, DisplayElement displayElement) {
        this.items.add(index, displayElement);
        if (displayElement != null) {
            displayElement.setParent(this);
        }
    }

    @Override
    public void drawContent(Canvas canvas, String string) {
        // Computed once and then combined with each slot's own command and error state below.
        boolean active = this.isActive(true);
        int count = this.items.size();
        for (int i = 0; i < count; ++i) {
            DisplayElement element = (DisplayElement)this.items.get(i);
            if (element == null) continue;
            // Each child draws in its own coordinates, so the canvas is shifted to the child's
            // position and restored before the next child is drawn.
            canvas.save();
            canvas.translate(element.getPosition().x, element.getPosition().y);
            this.drawIfVisible(canvas, element, string);
            canvas.restore();
            // The last item has no slot after it.
            if (i >= count - 1) continue;
            NodeState slot = (NodeState)this.slots.get(i);
            ExpressionSequence sequence = (ExpressionSequence)this.getChildren();
            this.drawLayout(canvas, slot, this.filterText(string,
                    active && slot.command != CalculatorCommand.UA && sequence.getError(i) != CalculatorError.I, false));
        }
    }

    public void removeSlot(int index) {
        this.slots.remove(index);
    }

    @Override
    public String buildCommandText(CalculatorCommand command, String string) {
        // Non-empty operator text gets a space on each side, so "+" becomes " + "; empty text
        // yields nothing for TB and a single space for any other command.
        String string2 = super.buildCommandText(command, string);
        if (!string2.isEmpty()) {
            return " " + string2 + " ";
        }
        if (command == CalculatorCommand.TB) {
            return "";
        }
        return " ";
    }

    @Override
    public void layoutContent() {
        // Size and baseline restart from zero on every pass, so repeated layout calls do not
        // accumulate.
        this.updatePaint();
        this.size.x = 0.0f;
        this.size.y = 0.0f;
        this.baseline = 0.0f;
        int count = this.items.size();
        // In wrapping mode all children are measured first and then placed left to right; during
        // the loop size.y tracks the top of the current line and lineBaseline its baseline.
        if (this.isNewLine()) {
            for (int index = 0; index < count; ++index) {
                DisplayElement element = (DisplayElement)this.items.get(index);
                if (element == null) continue;
                element.setScale(this.getScale());
                element.layoutContent();
            }
            float lineX = 0.0f;
            // lineStart is the first item on the current line; wrapped is true when that line
            // begins with a slot carried over from the previous line.
            int lineStart = 0;
            int index = 0;
            float lineBaseline = 0.0f;
            boolean wrapped = false;
            while (index < count) {
                DisplayElement element = (DisplayElement)this.items.get(index);
                if (element != null) {
                    PointF elementSize = element.getSize();
                    // Start a new line when the element does not fit or the previous element forces a break
                    if ((index > lineStart || lineX > 0.0f) && (elementSize.x + lineX > this.theme.getPrecision() || index > 0 && this.items.get(index - 1) != null && ((DisplayElement)this.items.get(index - 1)).getKind() > 1)) {
                        // When the line breaks, a trailing lc slot is re-measured with za text and
                        // pinned right after the previous element, so that operator stays at the
                        // end of the line being closed and lineX grows to include it.
                        int previousIndex = index - 1;
                        if (this.getSlotCommand(previousIndex) == CalculatorCommand.lc) {
                            this.measureSlot(previousIndex);
                            NodeState slot = (NodeState)this.slots.get(previousIndex);
                            DisplayElement previous = this.getChild(previousIndex);
                            slot.cachedY = previous.position.x + previous.size.x;
                            lineX = slot.cachedY + slot.cachedBaseline;
                        }
                        // Closes the finished line including its trailing slot; the returned
                        // bottom becomes the top of the next line.
                        this.size.y = this.layoutRange(lineStart, index, lineBaseline, wrapped, true);
                        this.size.x = Math.max(this.size.x, lineX);
                        // Only the first line sets this element's baseline.
                        if (lineStart == 0) {
                            this.baseline = lineBaseline;
                        }
                        lineBaseline = this.size.y;
                        lineStart = index;
                        wrapped = false;
                        lineX = 0.0f;
                    }
                    // An N-command element that follows another item is placed past the previous
                    // element's caret pivot plus the previous slot's width rather than at lineX,
                    // and it widens the line only through Math.max.
                    if (index > 0 && element instanceof CommandTextView && ((CommandTextView)element).getCommand() == CalculatorCommand.N) {
                        int previousIndex = index - 1;
                        DisplayElement previous = (DisplayElement)this.items.get(previousIndex);
                        TouchState caret = previous.createCaretInfo();
                        float startX = previous.getPosition().x + caret.getPivotPlusOffset() + ((NodeState)this.slots.get(previousIndex)).cachedBaseline;
                        element.setPosition(startX, 0.0f);
                        this.size.x = Math.max(this.size.x, lineX);
                        lineX = Math.max(lineX, startX + element.getSize().x);
                        lineBaseline = Math.max(lineBaseline, this.size.y + element.getBaseline());
                    } else {
                        element.setPosition(lineX, 0.0f);
                        lineX += elementSize.x;
                        lineBaseline = Math.max(lineBaseline, this.size.y + element.getBaseline());
                    }
                }
                // Each gap except the one after the last item gets its slot placed here, even when
                // the element is null, in which case the slot starts at lineX.
                if (index < count - 1) {
                    TouchState caret = element != null ? element.createCaretInfo() : null;
                    NodeState slot = (NodeState)this.slots.get(index);
                    float slotX = element != null ? element.getPosition().x + caret.getPivotPlusOffset() : lineX;
                    slot.cachedBaseline = this.getLayoutWidth((NodeState)this.slots.get(index));
                    int nextLineStart;
                    // A slot that would overflow the width ends the line after item index and
                    // moves to the start of the next line. For example, with precision 100 and a
                    // slot starting at 90 with width 15, the total is 105, so the slot gets x 0
                    // and lineX becomes 15.
                    if (slot.cachedBaseline + slotX > this.theme.getPrecision()) {
                        nextLineStart = index + 1;
                        // includeLastSlot is false because this slot now belongs to the next line,
                        // where layoutRange anchors it through the wrapped flag.
                        this.size.y = this.layoutRange(lineStart, nextLineStart, lineBaseline, wrapped, false);
                        this.size.x = Math.max(this.size.x, lineX);
                        if (lineStart == 0) {
                            this.baseline = lineBaseline;
                        }
                        slot.cachedY = 0.0f;
                        lineBaseline = this.size.y;
                        lineX = slot.cachedBaseline;
                        wrapped = true;
                    } else {
                        slot.cachedY = slotX;
                        lineX = Math.max(lineX, slotX + slot.cachedBaseline);
                        nextLineStart = lineStart;
                    }
                    // paint.ascent() is negative, so this keeps the baseline at least one text
                    // ascent below the line top, leaving room for slot text.
                    lineBaseline = Math.max(lineBaseline, this.size.y + -this.paint.ascent());
                    lineStart = nextLineStart;
                }
                ++index;
            }
            // With no items lineStart equals count and nothing is laid out; otherwise the final
            // line is closed here, because a wrapping slot leaves lineStart at most count - 1.
            if (lineStart < count) {
                this.size.y = this.layoutRange(lineStart, count, lineBaseline, wrapped, false);
                this.size.x = Math.max(this.size.x, lineX);
                if (lineStart == 0) {
                    this.baseline = lineBaseline;
                }
            }
        } else {
            // In single-line mode every child is laid out first, so the shared baseline is known
            // before any child is positioned.
            for (int index = 0; index < count; ++index) {
                DisplayElement element = (DisplayElement)this.items.get(index);
                if (element == null) continue;
                element.setScale(this.getScale());
                element.layoutContent();
                this.baseline = Math.max(this.baseline, element.getBaseline());
            }
            // For example, child baselines of 10 and 14 with an ascent offset of 12 give a
            // baseline of 14, so the first child is placed at y = 4 and the baselines line up.
            this.baseline = Math.max(this.baseline, this.getAscentOffset());
            for (int index = 0; index < count; ++index) {
                DisplayElement element = (DisplayElement)this.items.get(index);
                if (element != null) {
                    element.setPosition(this.size.x, this.baseline - element.getBaseline());
                    this.size.x += element.getSize().x;
                    this.size.y = Math.max(this.size.y, element.getPosition().y + element.getSize().y);
                }
                if (index >= count - 1) continue;
                NodeState slot = (NodeState)this.slots.get(index);
                // The slot starts where the previous child ended and is anchored on the shared
                // baseline; its width then advances x.
                slot.cachedY = this.size.x;
                slot.cachedX = this.baseline;
                slot.cachedBaseline = this.getLayoutWidth((NodeState)this.slots.get(index));
                this.size.x += slot.cachedBaseline;
            }
            // The height covers the lowest child and at least one descent below the baseline.
            this.size.y = Math.max(this.size.y, this.baseline + this.getDescent());
        }
    }

    /**
     * Lays out za text in a temporary slot and copies its layout, scale, x position and widest
     * line width into the slot at index; that slot keeps its own command.
     */
    private void measureSlot(int index) {
        NodeState measured = new NodeState(this);
        measured.command = CalculatorCommand.za;
        this.prepareTextLayout(measured);
        NodeState slot = (NodeState)this.slots.get(index);
        slot.textLayout = measured.textLayout;
        slot.scale = measured.scale;
        slot.cachedY = measured.cachedY;
        slot.cachedBaseline = measured.textLayout.getMaxLineWidth();
    }

    /**
     * Sets the vertical position of items start through end - 1 against lineBaseline and returns
     * the lowest bottom reached, counting text descent under slot anchors. wrapped implies start
     * >= 1, because wrapped is only set after the slot before lineStart has moved to the new line.
     */
    private float layoutRange(int start, int end, float lineBaseline, boolean wrapped, boolean includeLastSlot) {
        float bottom = 0.0f;
        if (wrapped) {
            NodeState slot = (NodeState)this.slots.get(start - 1);
            slot.cachedX = lineBaseline;
            bottom = Math.max(0.0f, this.getDescent() + lineBaseline);
        }
        while (start < end) {
            DisplayElement element = (DisplayElement)this.items.get(start);
            if (element != null) {
                float y;
                // An N-command element is placed relative to the previous element's caret end
                // instead of to the line baseline.
                if (start > 0 && element instanceof CommandTextView && ((CommandTextView)element).getCommand() == CalculatorCommand.N) {
                    DisplayElement previous = (DisplayElement)this.items.get(start - 1);
                    TouchState caret = previous.createCaretInfo();
                    y = previous.getPosition().y + caret.getEnd() - element.getBaseline();
                } else {
                    y = lineBaseline - element.getBaseline();
                }
                element.setPosition(element.getPosition().x, y);
                bottom = Math.max(bottom, element.getPosition().y + element.getSize().y);
            }
            // The slot after the range's last item is anchored only when includeLastSlot is set;
            // the slots.size() check skips the final item, which has no slot.
            if (start < this.slots.size() && (start < end - 1 || includeLastSlot)) {
                NodeState slot = (NodeState)this.slots.get(start);
                slot.cachedX = element != null ? element.getPosition().y + element.createCaretInfo().getEnd() : lineBaseline;
                bottom = Math.max(bottom, slot.cachedX + this.getDescent());
            }
            ++start;
        }
        return bottom;
    }

    public void setChild(int index, DisplayElement displayElement) {
        // The replaced element is detached before the new one is attached, so the old element
        // stops reporting this layout as its parent.
        DisplayElement previous = (DisplayElement)this.items.get(index);
        if (previous != null) {
            previous.setParent(null);
        }
        this.items.set(index, displayElement);
        if (displayElement != null) {
            displayElement.setParent(this);
        }
    }

    @Override
    public boolean isNewLine() {
        // A NaN precision means there is no width to wrap at, and a layout with a parent never
        // wraps.
        if (Float.isNaN(this.theme.getPrecision())) {
            return false;
        }
        return this.getParent() == null;
    }

    public CalculatorCommand getSlotCommand(int index) {
        NodeState slot = (NodeState)this.slots.get(index);
        return slot.command;
    }

    @Override
    public RectF getSideBounds() {
        return null;
    }

    public void removeChild(int index) {
        this.items.remove(index);
    }

    /**
     * Inserting shifts the indices of later slots, mirroring what addChild does for items.
     */
    public void addSlot(int index, CalculatorCommand calculatorCommand) {
        NodeState slot = new NodeState(this);
        slot.command = calculatorCommand;
        this.slots.add(index, slot);
    }

    public int getSlotCount() {
        return this.slots.size();
    }

    public int getChildCount() {
        return this.items.size();
    }

    public DisplayElement getChild(int index) {
        return (DisplayElement)this.items.get(index);
    }

    public ExpressionLayout(CalcViewState calcViewState) {
        super(calcViewState);
    }

    public int childCount() {
        return getChildCount();
    }

    public CalculatorCommand getSlot(int index) {
        return getSlotCommand(index);
    }

    public void setSlot(int index, CalculatorCommand command) {
        setSlotCommand(index, command);
    }
}
