/*
 * Abstract node of an expression tree that holds a cursor index, an active flag, validity, a
 * marked flag, an error and an optional nested argument node. Subclasses supply the children, the
 * highest cursor index and comparisons. This class uses them to move a cursor through the tree:
 * active flags mark the path from the root down to the node holding the cursor. The navigation
 * methods treat index 0 as a node's leading position and 1 as its trailing one. writeNode and
 * readNode store and rebuild a node's state in one fixed field order.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

abstract public class Expression implements Serializable {

    public Expression parent = null;

    static final public String EMPTY = "";

    /**
     * UNSET and NONE share the value -1, so the check against NONE in hasIndex also rejects
     * indexes reset to UNSET.
     */
    static final public int UNSET = -1;

    static final public int NONE = -1;

    public int index = Expression.NONE;
    public boolean active = false;
    public Expression argument = null;
    public CalculatorError error = CalculatorError.I;
    public boolean valid = true;

    public boolean marked = false;
    /**
     * Transient and absent from writeState, so it is not kept when the node is stored and read
     * back.
     */
    transient public Object userData;

    private static final long serialVersionUID = 6495184533429201621L;

    public enum ComparisonType {
        EQUAL,
        EXACT,
        LESS_THAN,
        STRICT,
        VALUE,
        k
    }

    public Expression() {

    }

    /**
     * Copies the nested argument only when keepNested is set and rhs has one; otherwise the copy
     * has no argument and valid is true. Index, active and parent are not copied, so the copy
     * starts inactive with index NONE and no parent.
     */
    public Expression(final Expression rhs, final boolean keepNested) {
        if (keepNested && rhs.argument != null) {
            this.argument = rhs.argument.copy(keepNested);
        } else {
            this.argument = null;
        }
        this.valid = keepNested && rhs.argument != null ? rhs.valid : true;
        this.marked = rhs.marked;
    }

    /**
     * Clears the cursor downward along the active path, giving each node index UNSET and active
     * false. findActiveChild still finds the next node because a child stays active until the loop
     * reaches it.
     */
    public void resetAll() {
        Expression c = this;
        while (c != null) {
            c.index = Expression.UNSET;
            c.active = false;
            c = c.findActiveChild();
        }
    }

    public void setParent(final Expression parent) {
        this.parent = parent;
    }

    public boolean hasIndex() {
        return isActive() && getIndex() != NONE;
    }

    public Expression getParent() {
        return parent;
    }

    public int getIndex() {
        return index;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Moves the cursor one step right and returns false when it cannot, so the caller can move on
     * instead. From index 0 the cursor enters the first child, or goes to index 1 when there are
     * no children and the node accepts input. Otherwise the active child tries first; if it fails,
     * the cursor moves to the next sibling's first position, or to index 1 after the last child.
     * Example: with two children and the cursor at the end of child 0, child 0 is reset and child
     * 1's start is selected.
     */
    public boolean stepForward(final NBase numberFormat) {
        Assertions.check(isActive());
        if (getIndex() == 1) {
            return false;
        }
        if (getIndex() == 0) {
            this.index = Expression.UNSET;
            if (getChildCount() > 0) {
                final Expression child = getChild(0);
                child.activate();
                child.selectFirst();
                return true;
            }
            if (acceptsInput()) {
                this.index = 1;
                return true;
            }
            return false;
        }
        final Expression child = findActiveChild();
        if (child.stepForward(numberFormat)) {
            return true;
        }
        final int childIndex = indexOfChild(child);
        if (childIndex < getChildCount() - 1) {
            child.resetAll();
            final Expression next = getChild(childIndex + 1);
            next.activate();
            next.selectFirst();
            return true;
        }
        if (acceptsInput()) {
            child.resetAll();
            this.index = 1;
            return true;
        }
        return false;
    }

    /**
     * True when this node has no argument and either has no children or every child has an
     * argument; one child without an argument makes it false.
     */
    public boolean isStandalone() {
        if (getArgument() != null) {
            return false;
        }
        final int childCount = getChildCount();
        if (childCount == 0) {
            return true;
        }
        for (int i = 0; i < childCount; i++) {
            if (getChild(i).getArgument() == null) {
                return false;
            }
        }
        return true;
    }

    public Expression findActiveChild() {
        for (int i = 0; i < getChildCount(); i++) {
            final Expression child = getChild(i);
            if (child != null && child.isActive()) {
                return child;
            }
        }
        return null;
    }

    public boolean isValid() {
        return valid;
    }

    public CalculatorError getError() {
        return error;
    }

    /**
     * True only for a PlaceholderNode whose parent is a command node with optional arguments, when
     * it is the parent's final child at or past the required count. Example: a command with 2
     * required arguments and 3 children makes the child at position 2 last, while position 1 is
     * still required.
     */
    public boolean isLastInCommand() {
        final boolean result = this instanceof PlaceholderNode;
        if (!result) {
            return false;
        }
        final Expression parent = getParent();
        if (!CommandFactory.isCommandNode(parent)) {
            return false;
        }
        final CalculatorCommand command = ((CommandNode) parent).getCommand();
        if (command.hasOptionalArguments()) {
            final int thisIndex = parent.indexOfChild(this);
            if (thisIndex >= command.getRequiredArgumentCount() && thisIndex == parent.getChildCount() - 1 && result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of stepForward. From index 1 the cursor enters the last child at its end, or falls
     * back to index 0 when the node is exhausted. A failed step of the active child moves to the
     * previous sibling's last position, or to index 0 before the first child.
     */
    public boolean stepBackward(NBase numberFormat) {
        Assertions.check(isActive());
        if (getIndex() == 0 ){
            return false;
        }
        if (getIndex() == 1) {
            this.index = Expression.UNSET;
            if (getChildCount() > 0){
                final Expression child = getChild(getChildCount()-1);
                child.activate();
                child.selectLast();
                return true;
            }
            if (isExhausted()) {
                this.index = 0;
                return true;
            }
            return false;
        }
        final Expression child = findActiveChild();
        if (child.stepBackward(numberFormat)) {
            return true;
        }
        final int childIndex = indexOfChild(child);
        if (childIndex > 0) {
            child.resetAll();
            final Expression previous = getChild(childIndex - 1);
            previous.activate();
            previous.selectLast();
            return true;
        }
        if (isExhausted()) {
            child.resetAll();
            this.index = 0;
            return true;
        }
        return false;
    }

    /**
     * Tries three positions in turn. First, index 0 when the node is exhausted, after resetting
     * any active child. Next, the first child's first position. Last, index 1 for a node that
     * accepts input. If none applies, the node stays active with its index unset.
     */
    public void selectFirst() {
        Assertions.check(isActive());
        if (isExhausted()) {
            final Expression child = findActiveChild();
            if (child != null) {
                child.resetAll();
            }
            this.index = 0;
            return;
        }
        if (getChildCount() > 0) {
            final Expression child = getChild(0);
            child.activate();
            child.selectFirst();
            return;
        }
        if (acceptsInput()) {
            this.index = 1;
        }
    }

    /**
     * Together with acceptsInput, this gates the cursor positions: isExhausted opens index 0 and
     * acceptsInput opens index 1, and both are closed by default.
     */
    public boolean isExhausted() {
        return false;
    }

    /**
     * Sets valid back to true unless the call is recursive and the argument is marked, then
     * repeats this for every child with the same flag.
     */
    public void setValidRecursive(final boolean recursive) {
        if (!recursive || argument == null || !argument.isMarked()) {
            valid = true;
        }
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChild(i).setValidRecursive(recursive);
        }
    }

    public boolean isMarked() {
        return marked;
    }

    /**
     * Mirror of selectFirst. It prefers index 1 on an input-accepting node, then the end of the
     * last child, then index 0 on an exhausted node.
     */
    public void selectLast() {
        Assertions.check(isActive());
        if (acceptsInput()) {
            final Expression child = findActiveChild();
            if (child != null) {
                child.resetAll();
            }
            this.index = 1;
            return;
        }
        if (getChildCount() > 0) {
            final Expression child = getChild(getChildCount() - 1);
            child.activate();
            child.selectLast();
            return;
        }
        if (isExhausted()) {
            this.index = 0;
        }
    }

    /**
     * Accepts only an active node and an index from 0 through getMaxIndex; Assertions.check guards
     * all three conditions.
     */
    public void setIndex(final int index) {
        Assertions.check(isActive());
        Assertions.check(index >= 0);
        Assertions.check(index <= getMaxIndex());
        this.index = index;
    }

    /**
     * Sets valid on this node and every ancestor, leaving siblings and children unchanged.
     */
    public void markValidUpToRoot() {
        Expression e = this;
        while (e != null) {
            e.valid = true;
            e = e.getParent();
        }
    }

    @Deprecated
    public boolean checkDeprecated() {
        Assertions.fail(EventGroup.decodeText(""));
        return false;
    }


    abstract public boolean equals(Object object);

    abstract public boolean matchesComparison(Expression other, Expression.ComparisonType comparisonType);

    /**
     * Marks this node and every ancestor active and clears their indexes, so the active path runs
     * from the root to this node. selectFirst or selectLast then picks the position.
     */
    public void activate() {
        Expression c = this;
        while (c != null) {
            c.index = Expression.UNSET;
            c.active = true;
            c = c.getParent();
        }
    }

    public void setMarked(final boolean marked) {
        this.marked = marked;
    }

    /**
     * Compares children by identity rather than equals and returns -1 when the node is not a
     * child.
     */
    public int indexOfChild(final Expression child) {
        for (int i=0; i< getChildCount(); i++) {
            if (getChild(i) == child) {
                return i;
            }
        }
        return -1;
    }

    public Expression getArgument() {
        return argument;
    }

    abstract public void accept(CalculationTask task);

    abstract public int getMaxIndex();

    abstract public Expression getChild(int i);

    abstract public void setChild(int i, Expression c);

    abstract public int getChildCount();

    abstract public String getTypeName();

    public boolean acceptsInput() {
        return false;
    }

    abstract public Expression copy(boolean keepNested);

    /**
     * True when this node holds the cursor itself. It is also true when its parent is a sequence
     * and a neighbour holds the cursor right at a separator joining them. That means the previous
     * sibling is at its max index with SEPARATOR as the previous slot's command, or the next
     * sibling is at index 0 with SEPARATOR as this slot's command. Example: with a separator after
     * child 0 and child 0's cursor at its max index, child 1 returns true.
     */
    public boolean hasAdjacentSeparator() {
        if (hasIndex()) {
            return true;
        }
        Expression sibling;
        if (!CommandFactory.isSequenceNode(parent)) {
            return false;
        }
        final ExpressionSequence seqP = (ExpressionSequence) parent;
        final int myIndex = seqP.indexOfChild(this);
        if (myIndex > 0) {
            int prevIndex = myIndex - 1;
            sibling = seqP.getChild(prevIndex);
            if (sibling.hasIndex() && seqP.getCommand(prevIndex) == CalculatorCommand.SEPARATOR) {
                if (sibling.getIndex() == sibling.getMaxIndex()) {
                    return true;
                }
            }
        }
        if (myIndex < seqP.getChildCount() - 1) {
            int nextIndex = myIndex + 1;
            sibling = seqP.getChild(nextIndex);
            if (sibling.hasIndex() && seqP.getCommand(myIndex) == CalculatorCommand.SEPARATOR) {
                if (sibling.getIndex() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * readState reads these fields back in exactly this order: active, index, valid, argument,
     * error name, marked.
     */
    public void writeState(final ObjectOutputStream out) throws IOException {
        out.writeBoolean(active);
        out.writeInt(index);
        out.writeBoolean(valid);
        writeNode(argument, out);
        out.writeUTF(error.name());
        out.writeBoolean(marked);
    }

    /**
     * Writes a presence flag first, and for a non-null node then its type name and state, so
     * readNode can restore null and non-null nodes alike.
     */
    public static void writeNode(final Expression e, final ObjectOutputStream out) throws IOException {
        boolean present = e != null;
        out.writeBoolean(present);
        if (present) {
            out.writeUTF(e.getTypeName());
            e.writeState(out);
        }
    }

    /**
     * Creates the node through ElementFactory from the stored type name and throws IOException
     * when no node can be made for that name. The state, including any nested argument, is then
     * read recursively.
     */
    static public Expression readNode(final ObjectInputStream in, final Version version) throws IOException, ClassNotFoundException {
        final boolean present = in.readBoolean();
        final Expression e;
        if (present) {
            final String typeName = in.readUTF();
            e = ElementFactory.createByName(typeName);
            if (e == null ) {
                throw new IOException(EventGroup.decodeText("") + typeName + Formatter.decode(""));
            }
            e.readState(in, version);
        } else {
            e = null;
        }
        return e;
    }

    public String toDebugString() {
        String result = "";
        if ( isMarked() ) {
            result += "";
        }
        // The index is appended only when it is not UNSET.
        if (getIndex() != Expression.UNSET) result += EventGroup.decodeText("") + getIndex() + Formatter.decode("");
        return result;
    }

    /**
     * At this level it only recurses into every child and changes nothing else.
     */
    public void invalidateTree() {
        final int childCount = getChildCount();
        for (int i=0; i<childCount; i++) {
            final Expression child =getChild(i);
            child.invalidateTree();
        }
    }

    public Expression getRoot() {
        Expression result = this;
        while (result.getParent()!=null) {
            result =result.getParent();
        }
        return result;
    }

    /**
     * marked is read only when the stored version is at least 40; for older data it keeps its
     * current value. CalculatorError.valueOf throws for an error name it does not know.
     */
    public void readState(final ObjectInputStream in, final Version version) throws IOException, ClassNotFoundException {
        active = in.readBoolean();
        index = in.readInt();
        valid = in.readBoolean();
        argument = readNode(in, version);
        error = CalculatorError.valueOf(in.readUTF());
        if (version.isAtLeast(40)) {
            marked = in.readBoolean();
        }
    }

    public void setUserData(final Object userData) {
        this.userData = userData;
    }

    public Object getUserData() {
        return userData;
    }

    // Walks the text from its end, XOR-ing characters alternately with 0x76 and 0x31.
    public static String decodeText(final Object encoded) {
        final String text = (String) encoded;
        final int length = text.length();
        final char[] chars = new char[length];
        // Each pass handles the character at i and the one before it, stepping back two each time.
        // Example: for a 3-character text, positions 2 and 0 use 0x76 and position 1 uses 0x31.
        int i = length - 1;
        while (i >= 0) {
            final char current = text.charAt(i);
            final int previous = i - 1;
            chars[i] = (char) (current ^ 0x76);
            if (previous < 0) {
                break;
            }
            i = previous - 1;
            chars[previous] = (char) (text.charAt(previous) ^ 0x31);
        }
        return new String(chars);
    }
}
