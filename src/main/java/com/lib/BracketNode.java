/*
 * Represents a single-slot node in an expression tree. It owns at most one child and keeps the
 * child's parent link pointing back at itself. It evaluates by running the child's accept and
 * taking over the child's argument or error. Two flags travel with the node through copying,
 * serialization and equality: enabled answers acceptsInput, negated answers isExhausted, and
 * invalidateTree sets both. Shared fields are read and written only inside CalculatorEngine.LOCK,
 * while the child itself is evaluated with the lock released.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorError;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class BracketNode extends Expression implements Serializable {
    private static final long serialVersionUID = -7798050177547016370L;
    /**
     * Owned child. Every path that assigns it (setChild, the copy constructor, readState) also
     * points the child's parent back at this node.
     */
    private Expression child;
    private boolean enabled;
    private boolean negated;

    public BracketNode() {
        this.enabled = false;
        this.negated = false;
    }

    public BracketNode(BracketNode original, boolean copyId) {
        super(original, copyId);
        // Deep-copies the child and reparents the copy, so the new node never shares a child with
        // the original.
        this.child = original.child != null ? original.child.copy(copyId) : null;
        if (this.child != null) {
            this.child.setParent(this);
        }
        this.enabled = original.enabled;
        this.negated = original.negated;
    }

    @Override
    public boolean acceptsInput() {
        return this.enabled;
    }

    /**
     * Does nothing unless valid is set. Each finishing path clears valid, so a repeat call is a
     * no-op until something sets it again. Each locked step begins with
     * CalculationTask.checkInterrupted. An empty child leaves argument null with error NONE.
     */
    @Override
    public void accept(CalculationTask calculationTask) {
        Expression newArgument = null;
        if (this.valid) {
            Expression newChild;
            synchronized (CalculatorEngine.LOCK) {
                CalculationTask.checkInterrupted();
                newChild = this.child;
            }
            if (newChild != null) {
                newChild.accept(calculationTask);
                synchronized (CalculatorEngine.LOCK) {
                    CalculationTask.checkInterrupted();
                    // A child that produced no argument passes its error up, and the node stops
                    // here with argument null.
                    if (newChild.getArgument() == null) {
                        this.argument = null;
                        this.error = newChild.getError();
                        this.valid = false;
                        return;
                    }
                    newArgument = newChild.getArgument();
                }
            }
            synchronized (CalculatorEngine.LOCK) {
                CalculationTask.checkInterrupted();
                this.argument = newArgument;
                this.error = CalculatorError.NONE;
                this.valid = false;
            }
        }
    }

    @Override
    public void setChild(int index, Expression argument) {
        // With a single child slot, index 0 is the only slot this check is meant to admit.
        Assertions.check(index < getChildCount(), CalculationTask.xorDecode(""));
        setChild(argument);
    }

    @Override
    public void invalidateTree() {
        // Besides the base reset, both flags are forced on, so acceptsInput and isExhausted return
        // true afterwards.
        super.invalidateTree();
        this.negated = true;
        this.enabled = true;
    }

    @Override
    public int getMaxIndex() {
        return 1;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    @Override
    public Expression copy(boolean copyId) {
        return new BracketNode(this, copyId);
    }

    @Override
    public int getChildCount() {
        return 1;
    }

    /**
     * Detaches the previous child before attaching the new one, then calls markValidUpToRoot.
     * Passing null simply empties the slot.
     */
    public void setChild(Expression child) {
        if (this.child != null) {
            this.child.setParent(null);
        }
        this.child = child;
        if (this.child != null) {
            this.child.setParent(this);
        }
        markValidUpToRoot();
    }

    public Expression getChild() {
        return this.child;
    }

    @Override
    public Expression getChild(int index) {
        Assertions.check(index < getChildCount(), TextTableB.xorDecode(""));
        return getChild();
    }

    @Override
    public void writeState(ObjectOutputStream objectOutputStream) throws IOException {
        // Writes negated, then enabled, then the child, then the base state. readState reads in
        // exactly this order, so both methods must change together.
        objectOutputStream.writeBoolean(this.negated);
        objectOutputStream.writeBoolean(this.enabled);
        writeNode(this.child, objectOutputStream);
        super.writeState(objectOutputStream);
    }

    @Override
    public void readState(ObjectInputStream objectInputStream, Version version) throws IOException, ClassNotFoundException {
        this.negated = objectInputStream.readBoolean();
        this.enabled = objectInputStream.readBoolean();
        Expression child = readNode(objectInputStream, version);
        // An existing child goes through setChild, so it is detached and markValidUpToRoot runs.
        // An empty node only takes the new child and sets its parent link.
        if (this.child != null) {
            setChild(child);
        } else {
            this.child = child;
            if (this.child != null) this.child.setParent(this);
        }
        super.readState(objectInputStream, version);
    }

    @Override
    public boolean isExhausted() {
        return this.negated;
    }

    public boolean getNegated() {
        return this.negated;
    }

    public void setNegated(boolean negated) {
        this.negated = negated;
    }

    @Override
    public boolean matchesComparison(Expression expressionNode, Expression.ComparisonType comparisonType) {
        // Only the children are compared here; the two flags are ignored, unlike in equals.
        if (!(expressionNode instanceof BracketNode)) {
            return false;
        }
        return getChild().matchesComparison(((BracketNode) expressionNode).getChild(), comparisonType);
    }

    @Override
    public String getTypeName() {
        return ElementFactory.BRACES_TYPE;
    }

    @Override
    public String toString() {
        // Concatenates the debug string, the type name, one label per flag (each followed by ';'),
        // then the child's text and a closing ')'.
        return new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(toDebugString()).append(ElementFactory.BRACES_TYPE).append("").toString()).append(this.negated ? TextTableB.xorDecode("") : CalculationTask.xorDecode("")).append(';').toString()).append(this.enabled ? TextTableB.xorDecode("") : CalculationTask.xorDecode("")).append(';').toString()).append(getChild().toString()).append(')').toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BracketNode other = (BracketNode) obj;
        // Equal only when both flags match and the children are both null or equal.
        if (this.enabled != other.enabled || this.negated != other.negated) {
            return false;
        }
        if (this.child == null) {
            if (other.child != null) {
                return false;
            }
            return true;
        } else if (!this.child.equals(other.child)) {
            return false;
        } else {
            return true;
        }
    }
}
