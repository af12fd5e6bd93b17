/*
 * Runs the calculator in RPN mode on top of CalculatorController2, keeping operands as a stack
 * inside the ToggleState that createState supplies and that every method casts state to. Stack
 * commands and operators each call prepareInput first, pop their operands from the top, push the
 * engine's result with its reduce mode and complexity, and then call resetState to refresh the
 * displayed format. An enabled flag is cleared after most pending commands and set again by
 * onUpdate and copyAnswer, and resetEntry reads it to choose how to blank the entry. Errors other
 * than SYNTAX empty the stack before the base class reports them.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;
import java.util.LinkedList;

public final class CalculatorPresenter extends CalculatorController2 {

    @Override
    public Expression getCurrentValue() {
        // An empty stack reads as zero; otherwise the value comes from findCompletedResult, not
        // from the index-0 entry that getLastValue reads.
        return ((ToggleState) state).isStackEmpty() ? CommandFactory.fromDecimal(BigDecimal.ZERO) : ((ToggleState) getState()).findCompletedResult().primaryExpression;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public CalculatorState2 createState() {
        return new ToggleState();
    }

    @Override
    public void onDismiss() {
        Check.fail(XorStrings.xorDecode(""));
    }

    @Override
    public void onCommandPending(CalculatorCommand cmd) {
        // EQUALS, SWAP, DROP and COMBINE are handled here as stack operations; every other command
        // goes to the base class.
        switch (cmd) {
            case EQUALS:
                copyAnswer();
                break;

            case SWAP:
                swapTop();
                break;

            case DROP:
                deleteTop();
                break;

            case COMBINE:
                prepareForOperator();
                break;

            default:
                super.onCommandPending(cmd);
                break;
        }

        // ENTER and SHIFT leave the enabled flag as it was; any other command clears it, so a
        // later resetEntry with a shown result pushes a new blank entry instead of overwriting the
        // record.
        if (cmd != CalculatorCommand.ENTER && cmd != CalculatorCommand.SHIFT) {
            ((ToggleState) state).setEnabled(false);
        }
    }

    @Override
    public void applyBinaryCommand(CalculatorCommand cmd) {
        prepareInput();

        // No stack entries are popped here; the engine is called with a null argument and its
        // result is pushed as a new entry.
        Expression value = engine.dispatch(cmd, null);
        ((ToggleState) state).pushExpression(value, engine.getReduceMode(), engine.getComplexity());
        resetAfterCommand();
    }

    @Override
    public Expression getLastValue() {
        return getCurrentEntry().primaryExpression;
    }

    @Override
    public void showResult(Expression value, NumberDisplayMode displayMode, NumberFSEMode fseMode, boolean append, boolean copy) {
        // A value with an imaginary part is rejected as INVALID_RESULT before the stack or entry
        // is touched.
        if (CommandFactory.containsImaginary(value)) {
            showError(CalculatorError.INVALID_RESULT);
            return;
        }

        try {
            prepareInput();

            // Without append the current entry is blanked first, so the base class writes into a
            // cleared record.
            if (!append) {
                resetEntry();
            }

            super.showResult(value, displayMode, fseMode, append, copy);
            if (listener != null) listener.onLoad();
        } catch (CalculatorException e) {
            showError(e.getError());
            return;
        }
    }

    @Override
    public void onUpdate() {
        // Re-enabling after the base update makes the next resetEntry clear the record in place
        // rather than push.
        super.onUpdate();
        ((ToggleState) state).setEnabled(true);
    }

    @Override
    public void showError(CalculatorError err) {
        // A SYNTAX error keeps the stack so the input can be corrected; any other error discards
        // every stacked value.
        if (err != CalculatorError.SYNTAX) {
            ((ToggleState) state).clearStack();
            if (listener != null) listener.onLoad();
        }

        super.showError(err);
    }

    public TextTableB getCurrentEntry() {
        LinkedList<CommandHolder> stack = ((ToggleState) state).getCommandStack().getItems();
        // With no entries a new record holding an empty expression in DECIMAL with the current FSE
        // mode is returned; it is not added to the stack, so changes to it are not kept.
        if (stack.size() == 0) return new TextTableB(CommandFactory.fromString("", getBase()), NumberDisplayMode.DECIMAL, getFseMode());

        CommandHolder gel = stack.get(0);
        return gel.getExpression();
    }

    @Override
    public void evaluateWithOption(boolean reduce) {
        Check.fail(BuildInfo.decodeString(""));
    }

    @Override
    public void onSave() {
        Check.fail(BuildInfo.decodeString(""));
    }

    @Override
    public void setFormat(NumberDisplayMode displayMode, NumberFSEMode fseMode) {
        try {
            prepareInput();
            // A new FSE mode goes to the state and to each stacked entry shown as DECIMAL; entries
            // in other display modes keep their own FSE mode.
            if (fseMode != null) {
                ((ToggleState) state).setFseMode(fseMode);

                LinkedList<CommandHolder> stack = ((ToggleState) state).getCommandStack().getItems();
                for (CommandHolder gel : stack) {
                    TextTableB dl = gel.getExpression();
                    if (dl.displayMode == NumberDisplayMode.DECIMAL) dl.fseMode = fseMode;
                }
            }

            // A null argument leaves that setting unchanged, so a caller can change just one of
            // the two.
            if (displayMode != null) {
                ((ToggleState) state).setDisplayMode(displayMode);
            }

            updateAndRedraw();
            ((ToggleState) state).setFlagged(false);
            onResume();
            if (listener != null) listener.onLoad();
        } catch (CalculatorException e) {
            showError(e.getError());
        }

        // FORMAT_CHANGED is sent even when the change failed and an error was shown.
        if (listener != null) listener.setResult(CalculatorEvent.FORMAT_CHANGED);
    }

    @Override
    public void resetState(boolean clearUndo) {
        ((ToggleState) state).setFlagged(false);
        ((ToggleState) state).setEditing(false);
        ((ToggleState) state).clearInverse();
        ((ToggleState) state).setFractionState(FractionEditState.NONE);
        // Only a reset with clearUndo set forces the display mode back to DECIMAL.
        if (clearUndo) ((ToggleState) state).setDisplayMode(NumberDisplayMode.DECIMAL);
        NumberDisplayMode displayMode;
        // While an input expression exists its live display mode is used; otherwise the index-0
        // entry's mode, and the controller-wide mode only when that entry has none.
        if (((ToggleState) state).getInputExpression() != null) {
            displayMode = getDisplayModeNow();
        } else {
            displayMode = getCurrentEntry().displayMode;
            if (displayMode == null) {
                displayMode = getDisplayMode();
            }
        }
        updateFormattedResult(displayMode);
        if (listener != null) {
            listener.onLoad();
        }
    }

    @Override
    public void prepareInput() {
        super.prepareInput();

        // Every stack operation relies on this check that the top entry has been evaluated.
        Check.check(((ToggleState) state).isTopEvaluated());
    }

    @Override
    public CalculatorMode getCalculatorMode() {
        return CalculatorMode.RPN;
    }

    @Override
    public void applyOperatorCommand(CalculatorCommand cmd) {
        // When a result is already shown, prepareInput is skipped and the shown result is used as
        // it stands.
        if (!isResultShown()) prepareInput();
        // With fewer than two entries the operator is ignored without raising an error.
        if (((ToggleState) state).getStackSize() < 2) return;

        TrigonometricMode angleMode = ((ToggleState) state).getAngleMode();
        // The first pop is the right operand and the second the left, so entering 3 and then 5
        // passes left 3 and right 5.
        Expression right = ((ToggleState) state).popResult().primaryExpression;
        Expression left = ((ToggleState) state).popResult().primaryExpression;

        Expression value = engine.evaluateBinary(cmd, null, left, right, false, angleMode);
        ((ToggleState) state).pushExpression(value, engine.getReduceMode(), engine.getComplexity());
        resetAfterCommand();
        refreshState(true);
    }

    @Override
    public void applyUnaryCommand(CalculatorCommand cmd) {
        // The inverse toggle remaps the command before any of the checks below see it.
        if (((ToggleState) state).isInverse()) {
            cmd = mapCommand(cmd);
        }
        // DRG_CONVERT re-evaluates the top entry and returns without popping or pushing.
        if (cmd == CalculatorCommand.DRG_CONVERT) {
            evaluateTop();
            return;
        }
        prepareInput();
        Expression primary = ((ToggleState) state).popResult().primaryExpression;

        Expression value;
        // Explicit angle conversions go through convertAngleValue from the current angle mode to
        // the chosen target; other unary commands go to the engine with the current angle mode.
        if (cmd == CalculatorCommand.TO_DEGREE || cmd == CalculatorCommand.TO_RADIAN || cmd == CalculatorCommand.TO_GRADIAN) {
            TrigonometricMode targetMode = (cmd == CalculatorCommand.TO_DEGREE) ? TrigonometricMode.DEGREE : (cmd == CalculatorCommand.TO_RADIAN ? TrigonometricMode.RADIAN : TrigonometricMode.GRADIAN);
            value = convertAngleValue(primary, ((ToggleState) state).getAngleMode(), targetMode);
        } else {
            value = engine.dispatchUnary(cmd, null, primary, ((ToggleState) state).getAngleMode());
        }
        ((ToggleState) state).pushExpression(value, engine.getReduceMode(), engine.getComplexity());
        resetAfterCommand();
        refreshState(true);
    }

    @Override
    public void resetAfterCommand() {
        resetState(false);
    }

    public void copyAnswer() {
        prepareInput();

        // A blank top value cannot be duplicated and raises ARGUMENT_ERROR; otherwise a new
        // TextTableB built from the top entry is pushed, growing the stack by one.
        if (CommandFactory.isBlankNode(getLastValue())) throw new CalculatorException(CalculatorError.ARGUMENT_ERROR);
        ((ToggleState) state).pushResult(new TextTableB(((ToggleState) state).peekResult()));
        resetState(false);
        ((ToggleState) state).setEnabled(true);
    }

    public void swapTop() {
        prepareInput();

        // Swapping needs two entries; otherwise it does nothing.
        if (((ToggleState) state).getStackSize() < 2) return;

        // Right is pushed back first and left last, so the entry that was second ends up on top.
        TextTableB right = ((ToggleState) state).popResult();
        TextTableB left = ((ToggleState) state).popResult();
        ((ToggleState) state).pushResult(right);
        ((ToggleState) state).pushResult(left);
        resetState(false);
    }

    @Override
    public void clearPendingEntry(boolean cancel) {
        resetEntry();
        super.clearPendingEntry(cancel);
        if (listener != null) {
            listener.onLoad();
        }
    }

    private void resetEntry() {
        // The record is emptied in place when no result is shown or the pending value is zero.
        if (!isResultShown() || CommandFactory.isZeroValue(((ToggleState) state).getPendingValue())) {
            TextTableB dl = getMemoryRecord();
            dl.primaryExpression = null;
            dl.reduceMode = null;
            dl.resultComplexity = null;
        } else {
            // With a shown nonzero result, a cleared enabled flag pushes a blank DECIMAL/NORM
            // entry so the result stays below it; a set flag overwrites the record and resets its
            // display and FSE modes too.
            if (!((ToggleState) state).getEnabled()) {
                ((ToggleState) state).pushDisplayExpression(CommandFactory.fromString("", getBase()), NumberDisplayMode.DECIMAL, NumberFSEMode.NORM);
            } else {
                TextTableB dl = getMemoryRecord();
                dl.primaryExpression = null;
                dl.reduceMode = null;
                dl.resultComplexity = null;
                dl.displayMode = NumberDisplayMode.DECIMAL;
                dl.fseMode = NumberFSEMode.NORM;
            }
        }

        if (listener != null) {
            listener.onLoad();
        }
    }

    public void deleteTop() {
        prepareInput();

        if (((ToggleState) state).getStackSize() == 0) return;

        ((ToggleState) state).popResult();
        // When the drop empties the stack, applyPendingOp runs before the display refresh.
        if (((ToggleState) state).getStackSize() == 0) {
            applyPendingOp();
        }
        resetState(false);
    }

    public void prepareForOperator() {
        prepareInput();

        if (((ToggleState) state).getStackSize() < 2) return;

        // The top entry is passed first to combineOperands and the entry beneath it second; fewer
        // than two entries skip the call.
        Expression current = ((ToggleState) state).popResult().primaryExpression;
        Expression base = ((ToggleState) state).popResult().primaryExpression;

        Expression power = engine.combineOperands(current, base);
        ((ToggleState) state).pushExpression(power, engine.getReduceMode(), engine.getComplexity());
        resetState(false);
    }
}
