package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;

import java.io.Serializable;
import java.math.BigDecimal;

public final class PlaceholderNode
extends Expression
implements Serializable {
    private static final long SERIAL_VERSION = -7839557545381854123L;

    @Override
    public boolean matchesComparison(Expression expressionNode, Expression.ComparisonType comparisonType) {
        // Matches any other placeholder under every comparison type, regardless of position.
        boolean matches = expressionNode instanceof PlaceholderNode;
        return matches;
    }

    @Override
    public String getTypeName() {
        return ElementFactory.EMPTY_TYPE;
    }

    @Override
    public Expression copy(boolean deep) {
        PlaceholderNode placeholderNode = new PlaceholderNode(this, deep);
        return placeholderNode;
    }

    public PlaceholderNode(PlaceholderNode placeholderNode, boolean deep) {
        super(placeholderNode, deep);
    }

    public PlaceholderNode() {
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public boolean isExhausted() {
        return true;
    }

    @Override
    public Expression getChild(int index) {
        return null;
    }

    @Override
    public void accept(CalculationTask calculationTask) {
        // Result fields are written under the engine lock shared with the rest of the calculation
        // code.
        synchronized (CalculatorEngine.LOCK) {
            CalculationTask.checkInterrupted();
            if (this.isImpliedZero()) {
                this.argument = CommandFactory.fromDecimal(BigDecimal.ZERO);
                this.error = CalculatorError.I;
                this.valid = false;
            } else {
                this.argument = null;
                this.error = CalculatorError.j;
                this.valid = false;
            }
            return;
        }
    }

    @Override
    public String toString() {
        String debugString = this.toDebugString();
        String text = new StringBuilder().insert(0, debugString).append(ElementFactory.EMPTY_TYPE).toString();
        return text;
    }

    @Override
    public void setIndex(int index) {
        // Index 1 is clamped to 0 when incomplete, matching getMaxIndex; any other value passes
        // through unchanged.
        if (index == 1 && this.isIncomplete()) {
            index = 0;
        }
        super.setIndex(index);
    }

    @Override
    public boolean acceptsInput() {
        return !this.isIncomplete();
    }

    @Override
    public int getMaxIndex() {
        return this.acceptsInput() ? 1 : 0;
    }

    @Override
    public void setChild(int index, Expression expressionNode) {
        Assertions.fail(CalcState.decodeString(""));
    }

    public boolean isIncomplete() {
        // Any one of the three conditions is enough; isLastInCommand is inherited rather than
        // defined here.
        return this.isChainClosed() || this.isPrefixOperator() || this.isLastInCommand();
    }

    @Override
    public void setParent(Expression expressionNode) {
        this.parent = expressionNode;
        // Attaching to a parent, including null, marks the node valid again until the next
        // calculation clears it.
        this.valid = true;
    }

    public boolean isImpliedZero() {
        // isPrefixOperator returns false for a null parent, so the null check here is what makes a
        // detached placeholder implied zero.
        return this.getParent() == null || this.isPrefixOperator();
    }

    /**
     * Walks up the parents; true when this node ends every enclosing sequence
     * and no open bracket or command node encloses it.
     */
    public boolean isChainClosed() {
        Expression node = this;
        Expression child = node;
        Expression next;
        for (; node != null; node = next) {
            if (node instanceof ExpressionSequence) {
                ExpressionSequence sequence = (ExpressionSequence)node;
                // child is always the node one level below, so each sequence checks the position
                // of the branch holding this placeholder; any later sibling means the chain is not
                // closed. Example: a placeholder second of three in its sequence returns false on
                // the first step.
                if (sequence.indexOfChild(child) < sequence.getChildCount() - 1) {
                    return false;
                }
            } else if (node instanceof BracketNode) {
                // An enabled bracket stops the walk with false; a disabled one is passed over and
                // the walk continues upward.
                if (((BracketNode)node).getEnabled()) {
                    return false;
                }
            } else if (node instanceof CommandNode) {
                // Any enclosing command node ends the walk with false, whatever its position.
                return false;
            }
            next = node.getParent();
            child = node;
        }
        return true;
    }

    public boolean isPrefixOperator() {
        if (this.parent != null && this.parent instanceof ExpressionSequence) {
            ExpressionSequence sequence = (ExpressionSequence)this.parent;
            // Requires this node to be the first child and the sequence to hold at least one
            // command, so getCommand(0) is read only when a command exists.
            if (sequence.indexOfChild(this) == 0 && sequence.commandCount() >= 1
                    && (sequence.getCommand(0) == CalculatorCommand.KA || sequence.getCommand(0) == CalculatorCommand.Yb)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // Compares class only, so all placeholders are equal to one another.
        return this.getClass() == object.getClass();
    }
}
