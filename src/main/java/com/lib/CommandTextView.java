/*
 * A display element that shows one calculator command and an expression label, both held in a
 * NodeState. Either setter creates that state on first use, and layout and drawing then read it.
 * Each setter also clears the cached text layout, so the next draw rebuilds it. layoutContent and
 * drawContent use the state without a null check, so a setter must run first. The getters instead
 * fall back to CalculatorCommand.NONE and null while no state exists.
 */
package com.lib;

import android.graphics.Canvas;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

final public class CommandTextView extends DisplayElement {
    private NodeState state;

    public CommandTextView(final CalcViewState state) {
        super(state);
    }

    public void setCommand(final CalculatorCommand name) {
        if (this.state == null) {
            this.state = new NodeState(this);
        }
        this.state.command = name;
        this.state.textLayout = null;
    }

    @Override
    public void layoutContent() {
        updatePaint();
        // The ascent offset serves as the baseline and as the state's cachedX, while cachedY is
        // zeroed. The height is that baseline plus the descent.
        this.baseline = this.getAscentOffset();
        this.state.cachedY = 0.0f;
        this.state.cachedX = this.baseline;
        this.size.x = this.getLayoutWidth(this.state);
        this.size.y = this.baseline + this.getDescent();
    }

    public void setExpression(final String label) {
        if (this.state == null) {
            this.state = new NodeState(this);
        }
        this.state.label = label;
        this.state.textLayout = null;
    }

    @Override
    public void drawContent(final Canvas canvas, final String text) {
        final boolean active = this.isActive(true);
        final String filterText = this.filterText(text, active, false);
        this.drawLayout(canvas, this.state, filterText);
    }

    public CalculatorCommand getCommand() {
        CalculatorCommand command;
        if (this.state == null) {
            command = CalculatorCommand.NONE;
        } else {
            command = this.state.command;
        }
        return command;
    }

    public String getExpression() {
        String expression;
        if (this.state == null) {
            expression = null;
        } else {
            expression = this.state.label;
        }
        return expression;
    }
}
