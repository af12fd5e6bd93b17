/*
 * Result editor offered for decimal input that is a sequence containing a KA or Yb operator
 * directly followed by a node whose command is PERCENT, with no variables up to that node.
 * createCache evaluates the part before the operator and the node after it as two results of one
 * CalculationTask and multiplies them with the simplifier.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

public final class SeriesNode extends ExpressionEditor {

    @Override
    public ActionType[] getActions() {
        return new ActionType[]{ActionType.INSERT, ActionType.COPY, ActionType.EXTRA};
    }

    @Override
    public boolean isAvailable() {
        if ((getBase() != NBase.DEC)) return false;

        Expression input = getInput();

        if (input.getArgument() == null) {
            return false;
        }

        if (!CommandFactory.isSequenceNode(input)) {
            return false;
        }

        int argCount = findSeparatorIndex();

        if (argCount == -1) {
            return false;
        }

        ExpressionSequence sequence = ((ExpressionSequence) input);
        // Nodes 0 to argCount+1 reach the PERCENT node; with separator 1 the loop checks nodes 0,
        // 1 and 2.
        int childCount = argCount + 2;

        boolean containsVariable = containsNodeBefore(sequence, childCount);

        return !(containsVariable);
    }

    @Override
    public Expression createCache() {
        int childCount = findSeparatorIndex();
        Expression uncountedTerm = extractPrefix(childCount);
        ExpressionSimplifier engine = getSettings();
        CalculationTask task = new CalculationTask(CalculatorEngine.getInstance(), engine.getReduceMode(), engine.getComplexity(), uncountedTerm);
        task.setEngine(engine);
        Expression uncountedTermResult = task.getResultIfOk();
        Expression nextTerm = getNextTermAt(childCount);
        // The same task is reused: setState swaps in the next term before the second evaluation.
        task.setState(nextTerm);
        Expression nextTermResult = task.getResultIfOk();
        return engine.multiplySimplified(uncountedTermResult, nextTermResult);
    }

    public SeriesNode(Expression argument, NBase base) {
        // Always uses NumberFSEMode.NORMAL.
        super(argument, base, NumberFSEMode.NORMAL, null);
    }

    @Override
    public ResultKind getType() {
        return ResultKind.SERIES;
    }

    private boolean containsNodeBefore(ExpressionSequence sequence, int count) {
        for (int i = 0; i < count; i++) {
            Expression node = sequence.getNode(i);
            if (CommandFactory.containsVariable(node)) {
                return true;
            }
        }
        return false;
    }

    // Index of the KA or Yb operator that is directly followed by a C command node, or -1.
    public int findSeparatorIndex() {
        // Command i-1 sits between nodes i-1 and i. Example: nodes a, b and a PERCENT node joined
        // by commands + and KA returns 1.
        ExpressionSequence sequence = ((ExpressionSequence) getInput());
        int nodes = sequence.getChildCount();
        for (int i = 1; i < nodes; i++) {
            CalculatorCommand command = sequence.getCommand(i - 1);
            boolean isOperator = command == CalculatorCommand.KA || command == CalculatorCommand.Yb;
            Expression node = sequence.getNode(i);
            if (isOperator && CommandFactory.isCommandNode(node) && ((CommandNode) node).getCommand() == CalculatorCommand.PERCENT) {
                return i - 1;
            }
        }
        return -1;
    }

    public Expression extractPrefix(int index) {
        ExpressionSequence source = (ExpressionSequence) getInput();
        // With index 0 only the first child is copied, without wrapping it in a sequence.
        if (index == 0) {
            return source.getChild(0).copy(false);
        }
        ExpressionSequence sequence = new ExpressionSequence();
        // Builds nodes 0..index joined by commands 0..index-1, so the operator at index is left
        // out; index 1 gives node 0, command 0, node 1.
        for (int i = 0; i <= index; i++) {
            sequence.addNode(source.getNode(i).copy(false));
            if (i > 0) {
                sequence.addCommand(source.getCommand(i - 1));
            }
        }
        return sequence;
    }

    public Expression getNextTermAt(int index) {
        ExpressionSequence sequence = (ExpressionSequence) getInput();
        // index+1 is the node just after the separator operator; a copy is returned rather than
        // the input's own node.
        Expression expressionNode = sequence.getChild(index + 1);
        return expressionNode.copy(false);
    }
}
