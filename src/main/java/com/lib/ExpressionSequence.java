/*
 * Holds an infix chain of operand expressions joined by calculator commands and evaluates it by
 * operator priority. nodes and commands are interleaved, with command i between node i and node
 * i+1, and errors runs parallel to commands, holding a per-operator error that defaults to
 * CalculatorError.I. accept evaluates every child outside the engine lock, reduces the values with
 * a two-stack scheme in reduceStack, and then publishes the result, the error and the per-operator
 * errors under CalculatorEngine.LOCK. The mutators keep each child's parent link in step with the
 * list, and writeState and readState handle commands, nodes, errors and then the superclass state
 * in that fixed order.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ExpressionSequence extends Expression implements Serializable{
    private static final long VERSION_ID = -2042163802761226729L;
    /**
     * Operands in order. The copy constructor and the set, insert and remove methods tolerate null
     * entries.
     */
    private List nodes = new ArrayList();
    private List commands;
    /**
     * Kept parallel to commands: insertCommand and removeAt add or drop the entry at the same
     * index.
     */
    private List errors;

    /**
     * Children are copied with copy(deep) and re-parented to the new sequence. Commands and errors
     * go into new lists holding the same elements, so later edits to either sequence's lists leave
     * the other unchanged.
     */
    public ExpressionSequence(ExpressionSequence source, boolean deep) {
        super(source, deep);
        Iterator nodeIterator = source.nodes.iterator();

        while(nodeIterator.hasNext()) {
            Expression node = (Expression)nodeIterator.next();
            Expression copy;
            if(node != null) {
                copy = node.copy(deep);
            } else {
                copy = null;
            }

            this.nodes.add(copy);
            if(copy != null) {
                copy.setParent(this);
            }
        }

        this.commands = new ArrayList();
        Iterator commandIterator = source.commands.iterator();

        while(commandIterator.hasNext()) {
            CalculatorCommand command = (CalculatorCommand)commandIterator.next();
            this.commands.add(command);
        }

        this.errors = new ArrayList();

        CalculatorError copiedError;
        for(Iterator errorIterator = source.errors.iterator(); errorIterator.hasNext(); this.errors.add(copiedError)) {
            copiedError = (CalculatorError)errorIterator.next();
        }

    }

    public void addCommand(CalculatorCommand cmd) {
        this.insertCommand(this.commands.size(), cmd);
    }

    // Applies stacked operators while their priority is not lower than the current one
    private void reduceStack(ExpressionSimplifier simplifier,
                             List operands, List operandFlags,
                             List commandStack, List allCommands,
                             List allErrors, CalculatorCommand current) {
        // Invariant: operands holds one more entry than commandStack, which stores indexes into
        // allCommands, and operandFlags runs parallel to operands. Equal priority also reduces,
        // which makes chains left-associative, and passing TB as current forces reduction until
        // one operand is left. For a op1 b op2 c where op1 has lower priority than op2, the call
        // for op2 stops at once, and only the final TB call computes b op2 c and then a op1 that
        // result.
        while (operands.size() > 1) {
            if (((CalculatorCommand) allCommands
                    .get((Integer)commandStack.get(commandStack.size() - 1)))
                    .getPriority() < current.getPriority()
                    && current != CalculatorCommand.TB) {
                break;
            }

            int size = operands.size();
            int stackTop = commandStack.size() - 1;
            int leftIndex = size - 2;
            int rightIndex = size - 1;
            Expression leftOperand = (Expression)operands.get(leftIndex);
            Expression rightOperand = (Expression)operands.get(rightIndex);
            int opIndex = (Integer)commandStack.get(stackTop);
            CalculatorCommand op = (CalculatorCommand)allCommands.get(opIndex);
            // Only the right operand's flag reaches evaluateBinary; the combined result is flagged
            // false.
            boolean flag = (Boolean)operandFlags.get(rightIndex);

            Expression result;
            try {
                result = simplifier.evaluateBinary(op, null, leftOperand,
                        rightOperand, flag,
                        CalculatorEngine.getInstance()
                                .getState().getCurrentMode());
            } catch (CalculatorException exc) {
                // The error is stored at the failing operator's index, so the caller can tell
                // which operator failed.
                allErrors.set(opIndex, exc.getError());
                // Give the outer synchronized block a chance to store the
                // error...
                throw exc;
            }

            // The right index is removed before the left so that leftIndex stays valid, since each
            // removal shifts later entries down.
            operands.remove(rightIndex);
            operands.remove(leftIndex);
            commandStack.remove(stackTop);
            operands.add(leftIndex, result);
            operandFlags.remove(rightIndex);
            operandFlags.remove(leftIndex);
            operandFlags.add(leftIndex, false);
        }
    }

    @Override
    public Expression copy(boolean deep) {
        return new ExpressionSequence(this, deep);
    }

    public ExpressionSequence() {
        this.commands = new ArrayList();
        this.errors = new ArrayList();
    }

    /**
     * Detaches the replaced child before attaching the new one, so a node never keeps this
     * sequence as its parent after leaving it.
     */
    public void setNode(int index, Expression node) {
        Expression previous = (Expression)this.nodes.get(index);
        if(previous != null) {
            previous.setParent((Expression)null);
        }

        this.nodes.set(index, node);
        if(node != null) {
            node.setParent(this);
        }

        this.markValidUpToRoot();
    }

    @Override
    public void setChild(int index, Expression node) {
        Assertions.check(index < this.getChildCount(), StringDecoder.decode((Object) ""));
        this.setNode(index, node);
    }

    public void setCommand(int index, CalculatorCommand cmd) {
        this.commands.set(index, cmd);
        this.markValidUpToRoot();
    }

    public void insertCommand(int index, CalculatorCommand cmd) {
        this.commands.add(index, cmd);
        this.errors.add(index, CalculatorError.I);
        this.markValidUpToRoot();
    }

    /**
     * Resets the child and clears its parent before dropping it from the list.
     */
    public void removeNode(int index) {
        Expression node = this.getNode(index);
        if(node != null) {
            node.resetAll();
        }

        if(node != null) node.setParent((Expression)null);
        this.nodes.remove(index);
        this.markValidUpToRoot();
    }

    public void removeAt(int index) {
        this.commands.remove(index);
        this.errors.remove(index);
        this.markValidUpToRoot();
    }

    public void insertNode(int index, Expression node) {
        this.nodes.add(index, node);
        if(node != null) {
            node.setParent(this);
        }

        this.markValidUpToRoot();
    }

    @Override
    public int getChildCount() {
        return this.nodes.size();
    }

    public int commandCount() {
        return this.commands.size();
    }

    public Expression getNode(int index) {
        return (Expression)this.nodes.get(index);
    }

    public void addNode(Expression node) {
        this.insertNode(this.nodes.size(), node);
    }

    public CalculatorError getError(int index) {
        return (CalculatorError)this.errors.get(index);
    }

    @Override
    public String getTypeName() {
        return ElementFactory.BINARY_SEQUENCE_TYPE;
    }

    public CalculatorCommand getCommand(int index) {
        return (CalculatorCommand)this.commands.get(index);
    }

    @Override
    public Expression getChild(int index) {
        return this.getNode(index);
    }

    @Override
    public void accept(CalculationTask task) {
        // Does nothing when valid is false; every path below that reaches the end sets valid to
        // false.
        if (!valid) {
            return;
        }

        List rawValues = new ArrayList();
        List removeCExecuted = new ArrayList();
        List sequence;
        List commandList;
        // Snapshots both lists under the lock so the children can be evaluated outside it.
        synchronized(CalculatorEngine.LOCK) {
            CalculationTask.checkInterrupted();
            sequence = new ArrayList(this.nodes);
            commandList = new ArrayList(this.commands);
        }

        // First evaluate all operands and collect their values and errors
        CalculatorError firstError = CalculatorError.I;
        boolean hasError = false;
        int counter = 0;
        for (Expression node : (List<Expression>) sequence) {
            // Each child is evaluated outside the lock; only reading its result and error happens
            // inside.
            node.accept(task);
            synchronized(CalculatorEngine.LOCK) {
                CalculationTask.checkInterrupted();
                Expression value = node.getArgument();
                boolean removeC = true;
                if(value == null) {
                    // Only the first failing child's error is kept; later failures still set
                    // hasError.
                    if(firstError == CalculatorError.I) {
                        firstError = node.getError();
                    }

                    hasError = true;
                }

                // An operand other than the first is unwrapped when it is the last one, or when
                // the command before it has priority at least that of the command after it. A
                // CommandNode with command C yields its first child, and a bracket around such a
                // node yields that inner child. The flag records whether unwrapping happened and
                // travels with the value into reduceStack.
                if(counter > 0 && (counter == sequence.size() - 1 || ((CalculatorCommand)commandList.get(counter - 1)).getPriority() >= ((CalculatorCommand)commandList.get(counter)).getPriority())) {
                    if(node instanceof CommandNode && ((CommandNode)node).getCommand() == CalculatorCommand.C) {
                        node = node.getChild(0);
                    } else if(node instanceof BracketNode && ((BracketNode)node).getChild() instanceof CommandNode && ((CommandNode)((BracketNode)node).getChild()).getCommand() == CalculatorCommand.C) {
                        node = node.getChild(0).getChild(0);
                    } else {
                        removeC = false;
                    }
                } else {
                    removeC = false;
                }

                removeCExecuted.add(removeC);
                ++counter;
                // The recorded value is the argument of the unwrapped node whenever unwrapping
                // took place.
                rawValues.add(node.getArgument());
            }
        }

        List operands = new ArrayList();
        List operandFlags = new ArrayList();
        List commandStack = new ArrayList();
        List allErrors;
        synchronized(CalculatorEngine.LOCK) {
            CalculationTask.checkInterrupted();
            // Any failed child aborts before combining, leaving argument null and error set to the
            // first failure.
            if(hasError) {
                this.valid = false;
                this.argument = null;
                this.error = firstError;
                return;
            }

            // One default entry per command lets reduceStack set the error of any operator by its
            // index.
            allErrors = new ArrayList();
            int index = 0;
            while(index < this.commands.size()) {
                ++index;
                allErrors.add(CalculatorError.I);
            }

            Expression firstNode = (Expression)rawValues.get(0);
            operands.add(firstNode == null ? CommandFactory.fromDecimal(BigDecimal.ZERO) : firstNode);
            operandFlags.add(removeCExecuted.get(0));
        }

        // Then combine the operands left to right, honouring operator priorities
        CalculatorException failure = null;
        try {
            task.getEngine().updateMatchFlag(this);

            int nodeIndex = 0;
            // Needs one more node than commands, because rawValues and removeCExecuted are read at
            // nodeIndex after the increment, up to commandList.size().
            while(nodeIndex < commandList.size()) {
                CalculatorCommand currentCommand = (CalculatorCommand)commandList.get(nodeIndex);
                ExpressionSimplifier engine = task.getEngine();
                reduceStack(engine, operands, operandFlags, commandStack, commandList, allErrors, currentCommand);
                commandStack.add(Integer.valueOf(nodeIndex));
                ++nodeIndex;
                operands.add(rawValues.get(nodeIndex));
                operandFlags.add(removeCExecuted.get(nodeIndex));
            }

            // Using TB as the current command collapses whatever remains on the stacks into
            // operands.get(0).
            reduceStack(task.getEngine(), operands, operandFlags, commandStack, commandList, allErrors, CalculatorCommand.TB);
        } catch (CalculatorException e) {
            failure = e;
        }

        synchronized(CalculatorEngine.LOCK) {
            CalculationTask.checkInterrupted();
            if(failure != null) {
                this.valid = false;
                this.argument = null;
                this.error = failure.getError();
                // Even on failure, the per-operator errors replace the stored list, so the index
                // of the operator that threw is kept.
                this.errors = allErrors;
                return;
            }

            // After the final reduction, operands holds exactly one entry: the value of the whole
            // chain.
            this.argument = (Expression)operands.get(0);
            this.error = CalculatorError.I;
            this.errors = allErrors;
            this.valid = false;
        }
    }

    @Override
    public boolean matchesComparison(Expression other, Expression.ComparisonType type) {
        // Matches only another sequence of the same length whose children match pairwise under the
        // same comparison type and whose first count - 1 commands are identical.
        if(!(other instanceof ExpressionSequence)) {
            return false;
        } else {
            ExpressionSequence otherSequence = (ExpressionSequence)other;
            int count = this.getChildCount();
            if(count != other.getChildCount()) {
                return false;
            } else {
                int index;
                for(index = 0; index < count; ++index) {
                    if(!this.getNode(index).matchesComparison(otherSequence.getNode(index), type)) {
                        return false;
                    }
                }

                for(index = 0; index < count - 1; ++index) {
                    if(this.getCommand(index) != otherSequence.getCommand(index)) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    @Override
    public void readState(ObjectInputStream stream, Version context) throws IOException, ClassNotFoundException {
        // Reads in the order writeState writes: command names, then nodes, then error names if the
        // context is at least version 24, then the superclass state.
        this.commands.clear();
        int commandTotal = stream.readInt();

        for(int index = 0; index < commandTotal; ++index) {
            this.commands.add(index, CalculatorCommand.valueOf(stream.readUTF()));
            this.errors.add(index, CalculatorError.I);
        }

        int childCount = this.getChildCount();

        for(int index = 0; index < childCount; ++index) {
            // Always removes index 0, so each pass drops the current first child until the old
            // children are gone.
            this.removeNode(0);
        }

        int nodeTotal = stream.readInt();

        for(int index = 0; index < nodeTotal; ++index) {
            Expression node = Expression.readNode(stream, context);
            this.nodes.add(index, node);
            if(node != null) node.setParent(this);
        }

        // Older contexts carry no error list, so the default entries added alongside the commands
        // remain.
        if(context.isAtLeast(24)) {
            this.errors.clear();
            int errorTotal = stream.readInt();
            int index = 0;

            while(index < errorTotal) {
                ++index;
                this.errors.add(CalculatorError.valueOf(stream.readUTF()));
            }
        }

        super.readState(stream, context);
    }

    @Override
    public void writeState(ObjectOutputStream stream) throws IOException {
        int commandTotal = this.commandCount();
        stream.writeInt(commandTotal);

        // Commands are stored by enum name and looked up again with valueOf on reading.
        for(int index = 0; index < commandTotal; ++index) {
            stream.writeUTF(this.getCommand(index).name());
        }

        int childCount = this.getChildCount();
        stream.writeInt(childCount);

        for(int index = 0; index < childCount; ++index) {
            Expression.writeNode(this.getNode(index), stream);
        }

        int errorTotal = this.errors.size();
        stream.writeInt(errorTotal);

        for(int index = 0; index < errorTotal; ++index) {
            stream.writeUTF(this.getError(index).name());
        }

        super.writeState(stream);
    }

    @Override
    public void invalidateTree() {
        super.invalidateTree();
        int childCount = this.getChildCount();

        // Walks each adjacent pair of children; where command lc joins two sign nodes, it is
        // rewritten to za.
        for(int index = 0; index < childCount - 1; ++index) {
            if(this.getCommand(index) == CalculatorCommand.lc) {
                Expression left = this.getNode(index);
                Expression right = this.getNode(index + 1);
                if(this.isSignNode(left) && this.isSignNode(right)) {
                    this.setCommand(index, CalculatorCommand.za);
                }
            }
        }

    }

    @Override
    public boolean equals(Object other) {
        // Compares only nodes and commands; the errors list plays no part in equality.
        if(this == other) {
            return true;
        } else if(other == null) {
            return false;
        } else if(this.getClass() != other.getClass()) {
            return false;
        } else {
            ExpressionSequence otherSequence = (ExpressionSequence)other;
            if(this.nodes == null) {
                if(otherSequence.nodes != null) {
                    return false;
                }
            } else if(!this.nodes.equals(otherSequence.nodes)) {
                return false;
            }

            if(this.commands == null) {
                if(otherSequence.commands != null) {
                    return false;
                }
            } else if(!this.commands.equals(otherSequence.commands)) {
                return false;
            }

            return true;
        }
    }

    /**
     * EditableNumber children, and CommandNode children whose command is y or Ha, count as sign
     * nodes for invalidateTree.
     */
    private boolean isSignNode(Expression node) {
        if (node instanceof EditableNumber) {
            return true;
        } else if (node instanceof CommandNode) {
            CommandNode cmd = (CommandNode) node;
            if (cmd.getCommand() == CalculatorCommand.y
                    || cmd.getCommand() == CalculatorCommand.Ha) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Children are separated by ';' with the joining command's name between them, so two
        // children give child0;cmd0;child1 after the prefix, closed by ')'.
        String text = this.toDebugString() + ElementFactory.BINARY_SEQUENCE_TYPE + "";
        int childCount = this.getChildCount();

        for(int index = 0; index < childCount; ++index) {
            if(index > 0) {
                text = text + ';';
            }

            text = text + this.getChild(index).toString();
            if(index < childCount - 1) {
                text = text + ';';
                text = text + this.getCommand(index).name();
            }
        }

        text = text + ')';
        return text;
    }

    @Override
    public int getMaxIndex() {
        return -1;
    }



}
