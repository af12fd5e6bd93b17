/*
 * Keeps the engine's working state on top of CalculatorState2: a stack of CommandHolder entries,
 * the input expression being edited, which part of a fraction is being edited, an error, a flag
 * and a pending command. Each stack entry holds either a command or an evaluated result (a
 * TextTableB), and the push, pop and peek pairs use Check to make sure the top entry is of the
 * kind they expect. getActiveEditor picks the EditableNumber that receives typing according to
 * fractionState, and the input and output text, the length checks and finishEditing all go through
 * it. saveState and loadState write and read the same fields in the same order, after the
 * superclass's part, and copyFrom and resetSettings cover that same set of fields.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

public class CalculatorState extends CalculatorState2 {
    /**
     * Entries are CommandHolders, and holdsExpression() tells a result entry from a command entry.
     * In the code shown, the field is only assigned in reset(), so every stack method relies on
     * reset() having run first.
     */
    private CommandSequence commandStack;
    public CalculatorError error;
    private boolean flagged;
    /**
     * This is null when nothing is being edited, and getActiveEditor then returns null instead of
     * an editor.
     */
    private Expression expression;
    /**
     * NONE makes getActiveEditor return the whole expression, which must then be an
     * EditableNumber. NUMERATOR and DENOMINATOR pick a child of a fraction.
     */
    private FractionEditState fractionState;
    /**
     * CalculatorCommand.NONE marks that nothing is pending. saveState writes name() of this field,
     * and also of error and fractionState, so none of them may be null when state is saved.
     */
    private CalculatorCommand pendingCommand;

    public CalculatorCommand peekCommand() {
        // check that there are commands at top of the stack
        Check.check(getStackSize() > 0);
        // A result entry at index 0 fails this check, so callers test isTopEvaluated() before
        // choosing between peekCommand and peekResult.
        Check.check(!isTopEvaluated());
        return getEntry2(0).getCommand();
    }

    public CalculatorCommand popCommand() {
        // check that there are commands at top of the stack
        Check.check(getStackSize() > 0);
        Check.check(!isTopEvaluated());
        // The whole holder is removed from the stack, although only its command is returned.
        return popEntry().getCommand();
    }

    public void pushCommand(CalculatorCommand command) {
        CommandHolder entry = new CommandHolder();
        entry.setCommand(command);
        pushEntry(entry);
    }

    public TextTableB peekResult() {
        // check that there are commands at top of the stack
        Check.check(getStackSize() > 0);
        // The mirror of peekCommand: index 0 must hold a result, not a command.
        Check.check(isTopEvaluated());
        return getEntry2(0).getExpression();
    }

    public TextTableB popResult() {
        // check that there are commands at top of the stack
        Check.check(getStackSize() > 0);
        Check.check(isTopEvaluated());
        CommandHolder entry = popEntry();
        // Only the TextTableB is handed back; the holder itself is dropped.
        return entry.getExpression();
    }

    public void pushResult(TextTableB expression) {
        CommandHolder entry = new CommandHolder();
        entry.setExpression(expression);
        pushEntry(entry);
    }

    public void pushDisplayExpression(Expression expression, NumberDisplayMode mode, NumberFSEMode fseMode) {
        CommandHolder entry = new CommandHolder();
        // This TextTableB carries display and FSE modes, whereas pushExpression builds one from a
        // reduce mode and a result complexity.
        entry.setExpression(new TextTableB(expression, mode, fseMode));
        pushEntry(entry);
    }

    /**
     * Pushes a new entry with the given expression for a calculation.
     */
    public void pushExpression(Expression expression, ExpressionEngine$ReduceMode targetMode, ExpressionEngine$ResultComplexity complexity) {
        CommandHolder entry = new CommandHolder();
        entry.setExpression(new TextTableB(expression, targetMode, complexity));
        pushEntry(entry);
    }

    public void replaceTopResult(TextTableB expression) {
        // On an empty stack the result becomes the only entry. Otherwise entry 0 must already hold
        // a result, only its TextTableB is swapped, and the stack size stays the same.
        if (getStackSize() == 0) {
            pushResult(expression);
        } else {
            CommandHolder entry = getEntry2(0);
            Check.check(entry.holdsExpression());
            entry.setExpression(expression);
        }
    }

    /**
     * Pushes the expression onto an empty stack, otherwise replaces the result held by the top entry.
     */
    public void updateExpression(Expression expression, ExpressionEngine$ReduceMode targetMode, ExpressionEngine$ResultComplexity complexity) {
        if (getStackSize() == 0) {
            pushExpression(expression, targetMode, complexity);
        } else {
            CommandHolder entry = getEntry2(0);
            Check.check(entry.holdsExpression());
            // A new TextTableB replaces the old one in the same holder, so entries below it are
            // untouched.
            entry.setExpression(new TextTableB(expression, targetMode, complexity));
        }
    }

    public void updateDisplayExpression(Expression expression, NumberDisplayMode engine, NumberFSEMode format) {
        if (getStackSize() == 0) {
            pushDisplayExpression(expression, engine, format);
        } else {
            CommandHolder entry = getEntry2(0);
            Check.check(entry.holdsExpression());
            entry.setExpression(new TextTableB(expression, engine, format));
        }
    }

    public boolean isTopEvaluated() {
        // check that there are commands at top of the stack
        Check.check(getStackSize() > 0);
        // Calling this on an empty stack fails the check, so callers test getStackSize() or
        // isStackEmpty() first.
        return getEntry2(0).holdsExpression();
    }

    public boolean isStackEmpty() {
        return commandStack.getItems().isEmpty();
    }

    /**
     * Removes all entries from the stack.
     */
    public void clearStack() {
        commandStack.getItems().clear();
    }

    @Override
    public void loadState(ObjectInputStream in, Version loadContext) throws IOException, ClassNotFoundException {
        super.loadState(in, loadContext);
        // Reading follows exactly the order saveState writes in, because the stream has no field
        // markers. Any field added to one method must be added at the same place in the other.
        commandStack.readItems(in, loadContext);
        // Enums are stored by constant name, so valueOf throws IllegalArgumentException on a
        // stream that holds a name the enum no longer has.
        error = CalculatorError.valueOf(in.readUTF());
        expression = Expression.readNode(in, loadContext);
        flagged = in.readBoolean();
        fractionState = FractionEditState.valueOf(in.readUTF());
        pendingCommand = CalculatorCommand.valueOf(in.readUTF());
    }

    @Override
    public void saveState(ObjectOutputStream out) throws IOException {
        super.saveState(out);
        // Write out the command stack:
        commandStack.writeItems(out);
        out.writeUTF(error.name());
        Expression.writeNode(expression, out);
        out.writeBoolean(flagged);
        out.writeUTF(fractionState.name());
        out.writeUTF(pendingCommand.name());
    }

    @Override
    public void resetSettings() {
        super.resetSettings();
        // The existing CommandSequence is cleared rather than replaced, so an object obtained
        // earlier from getCommandStack() sees the empty stack.
        commandStack.clear();
        error = CalculatorError.NONE;
        expression = null;
        setFlagged(false);
        fractionState = FractionEditState.NONE;
        // The pending command goes back to NONE, so hasPendingCommand() is false after a reset.
        resetPendingCommand();
    }

    public FractionEditState getFractionState() {
        return this.fractionState;
    }

    @Override
    public void setError(CalculatorError error) {
        this.error = error;
    }

    public CalculatorCommand getPendingCommand() {
        return this.pendingCommand;
    }

    public void commitCommand(CalculatorCommand pendingCommand) {
        this.pendingCommand = pendingCommand;
    }

    public void setFractionState(FractionEditState state) {
        this.fractionState = state;
    }

    /**
     * This is true for any stored command other than NONE.
     */
    public boolean hasPendingCommand() {
        return this.pendingCommand != CalculatorCommand.NONE;
    }

    public CommandSequence getCommandStack() {
        return this.commandStack;
    }

    public void resetPendingCommand() {
        this.pendingCommand = CalculatorCommand.NONE;
    }

    /**
     * @return the topmost result on the stack, or null if no entry holds a result.
     */
    public TextTableB findCompletedResult() {
        // Command entries are skipped, and the first result in getItems() iteration order wins.
        // For entries command, result A, result B, it returns A.
        for (CommandHolder magnitudeForUnit : this.commandStack.getItems()) {
            if (magnitudeForUnit.holdsExpression()) {
                return magnitudeForUnit.getExpression();
            }
        }
        return null;
    }

    @Override
    public Expression getPendingValue() {
        TextTableB entry = findCompletedResult();
        if (entry != null) {
            // The secondary expression is the part that recordResult overwrites, while
            // getResultExpression reads the primary one.
            return entry.secondaryExpression;
        } else {
            return null;
        }
    }

    public Expression getResultExpression() {
        TextTableB entry = findCompletedResult();
        if (entry != null) {
            return entry.primaryExpression;
        } else {
            return null;
        }
    }

    public boolean hasValidInput() {
        // The formatter is asked whether the active editor's mantissa text contains a decimal
        // point. This needs an active editor.
        return com.lib.NumberFormatter.getInstance().containsDecimalPoint(getInputText().toString());
    }

    @Override
    public void recordResult(Expression expression, NumberDisplayMode engine, NumberFSEMode fmt) {
        // The found result entry is changed in place, so a result entry must exist before this is
        // called.
        TextTableB entry = findCompletedResult();
        entry.secondaryExpression = expression;
        entry.displayMode = engine;
        entry.fseMode = fmt;
        // Recording a value also clears any earlier error.
        error = CalculatorError.NONE;
    }

    public StringBuffer getInputText() {
        // The mantissa buffer of whichever part getActiveEditor picks; getOutputText reads the
        // suffix buffer of that same part.
        return getActiveEditor().getBuffers().getMantissa();
    }

    public StringBuffer getOutputText() {
        return getActiveEditor().getBuffers().getSuffix();
    }

    /**
     * Adds a new entry to the top of the stack.
     */
    public void pushEntry(CommandHolder entry) {
        this.commandStack.getItems().push(entry);
    }
    /**
     * Removes and returns the entry on top of the stack.
     */
    public CommandHolder popEntry() {
        return this.commandStack.getItems().pop();
    }
    /**
     * @return the CommandHolder at the given index. The top CommandHolder on the stack is at
     * index 0.
     */
    public CommandHolder getEntry2(int index) {
        return this.commandStack.getItems().get(index);
    }
    /**
     * @return the number of entries on the stack.
     */
    public int getStackSize() {
        return this.commandStack.getItems().size();
    }

    @Override
    public CalculatorError getError() {
        return this.error;
    }

    /**
     * @return the part of the input expression selected by the fraction edit state, or null if
     * there is no input expression.
     */
    public EditableNumber getActiveEditor() {
        // With no input expression there is nothing to edit, whatever fractionState says.
        if (isExpressionNull()) {
            return null;
        }
        Expression value = expression;
        switch (fractionState) {
            // A FRACTION node with two number children gives child 0. Any other expression is read
            // as a mixed fraction, whose numerator is child 1, and getMixedNumerator asserts that
            // shape.
            case NUMERATOR: {
                if (CommandFactory.isTemplateFraction(value)) {
                    return CommandFactory.getTemplateNumerator(value);
                } else {
                    return CommandFactory.getMixedNumerator(value);
                }
            }
            // A template fraction gives child 1, and a mixed fraction gives child 2.
            case DENOMINATOR:
                if (CommandFactory.isTemplateFraction(value)) {
                    return CommandFactory.getTemplateDenominator(value);
                } else {
                    return CommandFactory.getMixedDenominator(value);
                }
            case NONE:
                // The whole expression is cast, so a non-number here throws ClassCastException.
                return (EditableNumber) value;
            default:
                // Reached only for a FractionEditState constant that has no case above.
                Check.check(BuildInfo.decodeString(""));
        }
        return null;
    }

    public Expression getInputExpression() {
        return this.expression;
    }

    public void setActiveEditor(Expression expression) {
        this.expression = expression;
    }

    public boolean isExpressionNull() {
        return this.expression == null;
    }

    /**
     * Counts the command entries on the stack that hold the given command.
     */
    public int countCommand(CalculatorCommand command) {
        int counter = 0;
        for (CommandHolder entry : this.commandStack.getItems()) {
            // Result entries are skipped before getCommand() is read. A stack with two OPEN_PAREN
            // command entries among any number of results gives 2 for OPEN_PAREN.
            if (!entry.holdsExpression() && entry.getCommand() == command) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * @return the index of the entry just above the topmost iB command, or the last index if the
     * stack holds no iB command.
     */
    public int findLastSeparatorIndex() {
        // The stack must not be empty.
        Check.check(getStackSize() > 0, SelectionState2.decode(""));
        for (int i = 0; i < getStackSize(); i++) {
            CommandHolder entry = getEntry2(i);
            // The scan starts at index 0 and stops at the first OPEN_PAREN command entry. For
            // entries result, OPEN_PAREN, result at indexes 0 to 2, it returns 0.
            if ((!entry.holdsExpression()) && (entry.getCommand() == CalculatorCommand.OPEN_PAREN)) {
                // An OPEN_PAREN at index 0 would leave no entry in front of it, so that case fails
                // the check.
                Check.check(i > 0, BuildInfo.decodeString(""));
                return i - 1;
            }
        }
        // Return last entry.
        return getStackSize() - 1;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Sets the command on top of the stack; an empty stack first gets a zero value.
     */
    public void inputCommand(CalculatorCommand command) {
        if (getStackSize() == 0) {
            // An empty stack first gets a decimal zero result, so the command always sits on a
            // value. Calling inputCommand(X) on an empty stack leaves two entries: the zero, then
            // X.
            pushExpression(CommandFactory.fromDecimal(BigDecimal.ZERO), ExpressionEngine$ReduceMode.DECIMAL, ExpressionEngine$ResultComplexity.NORMAL);
            pushCommand(command);
        } else {
            CommandHolder entry = getEntry2(0);
            // Entry 0 must be a command, and it is overwritten rather than pushed, so repeated
            // calls keep a single command on top.
            Check.check(!entry.holdsExpression());
            entry.setCommand(command);
        }
    }

    public boolean isInputFull(NBase base, boolean fraction) {
        StringBuffer text = getInputText();
        // The input is the mantissa text of the active editor, checked against the formatter's
        // limit for the given base and fraction flag.
        return NumberFormatter.getInstance().exceedsLimitWith(text.toString(), base, fraction);
    }

    public boolean isOutputFull(NBase base, boolean fraction) {
        StringBuffer text = getOutputText();
        // The same check for the suffix text, using the formatter's digit limit.
        return com.lib.NumberFormatter.getInstance().exceedsDigitLimit(text.toString(), base, fraction);
    }

    /**
     * Finishes editing of the active editor.
     */
    public void finishEditing() {
        EditableNumber editor = getActiveEditor();
        // The call goes through getActiveEditor, so an input expression must exist.
        editor.markValidUpToRoot();
    }

    @Override
    public void copyFrom(CalculatorState2 from) {
        // Only another CalculatorState can be copied from, since the fields below are read from
        // it.
        Check.check(from instanceof CalculatorState);
        CalculatorState src = (CalculatorState) from;
        // The superclass part is copied first, then this class's fields.
        super.copyFrom(from);
        this.error = src.error;
        this.pendingCommand = src.pendingCommand;
        // The stack contents go into this state's own CommandSequence. The input expression, by
        // contrast, is the same object afterwards in both states.
        this.commandStack.copyFrom(src.commandStack);
        this.expression = src.expression;
        this.fractionState = src.fractionState;
        this.flagged = src.flagged;
    }

    @Override
    public void reset() {
        // Only a fresh stack and a NONE error are set here before the superclass reset;
        // expression, fractionState, pendingCommand and flagged are not assigned in this method.
        this.commandStack = new CommandSequence();
        this.error = CalculatorError.NONE;
        super.reset();
    }
}
