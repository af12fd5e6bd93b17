/*
 * Runs the basic calculator mode by turning key commands into edits of a number being typed, or
 * into operations on a stack of results and commands held in CalculatorState. onCommandPending,
 * onCommand and onCommandDone route each command to its handler. Editing handlers change the
 * active editor's text buffers, then call finishEditing and onResume, which re-render through
 * updateFormattedResult. Handlers that operate on the stack call prepareInput first, which moves
 * the edited value onto the stack as the evaluated top result. setCommandEnabled folds finished
 * binary operations by operator priority, and the optional listener receives the UI notifications.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;
import java.util.LinkedList;

/**
 * Keeps all its data in the inherited state field and casts it to CalculatorState in every method,
 * so it depends on createState producing that type.
 */
public class CalculatorController2 extends CalculatorEngine {

    /**
     * Provides the object that every method casts `state` to. Any other type here would make those
     * casts throw ClassCastException.
     */
    @Override
    public CalculatorState2 createState() {
        return new CalculatorState();
    }

    @Override
    public CalculatorMode getCalculatorMode() {
        return CalculatorMode.BASIC;
    }

    /**
     * Returns false while a result is shown, because there is no typed text to inspect. Otherwise
     * it searches the active input text for the marker string. handleChar and isBusy use a true
     * result to refuse further input.
     */
    public boolean hasDecimalPoint() {
        if (this.isResultShown()) {
            return false;
        }
        StringBuffer inputText = ((CalculatorState) state).getInputText();
        return inputText.indexOf("") != -1;
    }

    /**
     * Classifies an expression by testing in a fixed order: mixed fraction, then pair, then
     * imaginary content, then plain number, and EXACT when none match. A number node with no digit
     * buffers counts as DECIMAL. A number node with buffers is DECIMAL or EXPONENTIAL, depending
     * on whether its mantissa contains the searched marker.
     */
    public NumberDisplayMode getDisplayModeOf(Expression n) {
        if (CommandFactory.isMixedFraction(n)) {
            return NumberDisplayMode.MIXED_FRACTION;
        }
        if (CommandFactory.isPair(n)) {
            return NumberDisplayMode.SYMBOLIC;
        }
        if (CommandFactory.containsImaginary(n)) {
            return NumberDisplayMode.DECIMAL;
        }
        if (CommandFactory.isNumberNode(n)) {
            DigitBuffer buffers = ((EditableNumber) n).getBuffers();
            if (buffers == null) {
                return NumberDisplayMode.DECIMAL;
            }
            StringBuffer mantissaStr = buffers.getMantissa();
            return (mantissaStr.indexOf("") < 0) ? NumberDisplayMode.DECIMAL : NumberDisplayMode.EXPONENTIAL;
        }
        return NumberDisplayMode.EXACT;
    }

    /**
     * Classifies the value being typed when there is one and falls back to the pending value
     * otherwise, so the mode follows whatever the screen currently holds.
     */
    @Override
    public NumberDisplayMode getDisplayModeNow() {
        Expression editedValue = ((CalculatorState) state).getInputExpression();
        return this.getDisplayModeOf(editedValue != null ? editedValue : ((CalculatorState) state).getPendingValue());
    }

    /**
     * Ignores its argument and returns AUTO for every display mode. As a result, applyDisplayMode
     * sets the engine to AUTO no matter which mode it is given.
     */
    @Override
    public ExpressionEngine$ReduceMode getReduceModeFor(NumberDisplayMode displayMode) {
        return ExpressionEngine$ReduceMode.AUTO;
    }

    /**
     * Maps EXACT and MIXED_FRACTION to FRACTION and every other display mode to DECIMAL.
     * formatEvaluation compares this value with a record's stored reduce mode to decide whether
     * the record must be recomputed.
     */
    @Override
    public ExpressionEngine$ReduceMode getReduceMode(NumberDisplayMode displayMode) {
        if ((displayMode == NumberDisplayMode.EXACT) || (displayMode == NumberDisplayMode.MIXED_FRACTION)) {
            return ExpressionEngine$ReduceMode.FRACTION;
        } else {
            return ExpressionEngine$ReduceMode.DECIMAL;
        }
    }

    @Override
    public void applyDisplayMode(NumberDisplayMode displayMode) {
        ExpressionEngine$ReduceMode reduceMode = getReduceModeFor(displayMode);
        engine.setReduceMode(reduceMode);
    }

    /**
     * Returns true only while input is being typed and the active editor is a mixed fraction.
     * onShow and isBusy use it to block exponent entry and decimal-point entry inside such a
     * fraction.
     */
    public boolean isIntegerEditable() {
        if (this.isResultShown()) {
            return false;
        }
        Expression currentlyEditedExpression = ((CalculatorState) state).getActiveEditor();
        return CommandFactory.isMixedFraction(currentlyEditedExpression);
    }

    /**
     * A shown result allows the point, because the next key starts a new number. Exponent entry
     * (the flag) and the memory marker both refuse it. Otherwise the point is allowed only if the
     * input text has no '.' yet. For example, "12" allows it and "1.2" does not.
     * enterFraction(true) returns early when this is false.
     */
    private boolean canAppendDecimalPoint() {
        if (this.isResultShown()) {
            return true;
        }
        if (((CalculatorState) state).isFlagged()) {
            return false;
        }
        if (this.isEditingMemory()) {
            return false;
        }
        StringBuffer inputText = ((CalculatorState) state).getInputText();
        return inputText.indexOf(String.valueOf('.')) < 0;
    }

    /**
     * Returns false while a result is shown. Otherwise it reports whether the input text contains
     * the searched marker, and onShow does nothing when it does.
     */
    public boolean isEditingMemory() {
        if (this.isResultShown()) {
            return false;
        }
        StringBuffer mantissaStr = ((CalculatorState) state).getInputText();
        return mantissaStr.indexOf("") != -1;
    }

    /**
     * Acts only when a result is shown. It installs a fresh EditableNumber in the current base as
     * the active editor, so the keys that follow start a new number instead of changing the
     * result. While input is already being typed, nothing changes.
     */
    public void clearPendingEntry(boolean preserveExpression) {
        if (this.isResultShown()) {
            String numberText = preserveExpression ? "" : "";
            NBase base;
            base = this.getBase();
            EditableNumber newEntry = new EditableNumber(numberText, base);
            ((CalculatorState) state).setActiveEditor(newEntry);
        }
    }

    /**
     * Defined by the state's expression being null. Many handlers branch on it: true means the
     * stack top is the value on screen, and false means a number is being typed.
     */
    public boolean isResultShown() {
        return ((CalculatorState) state).isExpressionNull();
    }

    /**
     * Does nothing while an error is recorded. When a value is being typed, that value is
     * formatted into the completed record's secondaryExpression, and the record's displayMode is
     * set from the typed value's own shape. Without typed input, the stored primary expression is
     * reformatted through formatEvaluation, and only if a record with a primary expression exists.
     * onResume calls this after every edit.
     */
    public void updateFormattedResult(NumberDisplayMode displayMode) {
        if (!((CalculatorState) state).hasError()) {
            TextTableB result = this.getMemoryRecord();
            Expression node = ((CalculatorState) state).getInputExpression();
            if (node != null) {
                NumberFSEMode fseMode = this.getFseMode();
                NumberDisplayMode rvDisplayMode = this.getDisplayModeOf(node);
                // The user's FSE setting applies only to decimal input. For example, typed "12.5"
                // classifies as DECIMAL and keeps FIX or SCI, while a fraction classifies as
                // MIXED_FRACTION and is formatted with NORMAL.
                NumberFSEMode fseModeToUse = (rvDisplayMode == NumberDisplayMode.DECIMAL) ? fseMode : NumberFSEMode.NORMAL;
                ExpressionProcessor formatter = new ExpressionProcessor(this);
                formatter.setDisplayMode(displayMode);
                formatter.setFseMode(fseModeToUse);
                formatter.setDegreeMode(ConstantMemory.getInstance().isTutorialShown());
                formatter.setMixedFraction(true);
                // Passes the exponent-entry flag set by onShow and handleDigit, so the formatter
                // can show the exponent part as still being typed.
                formatter.setKeepInput(((CalculatorState) state).isFlagged());
                Expression formattedNumber = formatter.evaluate(node);
                result.secondaryExpression = formattedNumber;
                result.displayMode = rvDisplayMode;
            } else {
                if ((result != null) && (result.primaryExpression != null)) {
                    NumberFSEMode fseMode = this.getFseMode();
                    this.formatEvaluation(result, displayMode, fseMode, true);
                }
            }
        }
    }

    /**
     * Reached from CURSOR_END and only forwards a change notification.
     */
    @Override
    public void onPause() {
        if (listener != null) {
            listener.notifyChanged();
        }
    }

    /**
     * Handles the EXPONENT key. It does nothing when the memory marker is present or a mixed
     * fraction is being typed. It starts exponent entry only if the flag is off, or if it is on
     * and the exponent text counts as an operand start. Starting means setting the flag, putting
     * the editor into exponent mode, emptying the suffix buffer and seeding empty input text, then
     * finishing the edit and re-rendering.
     */
    @Override
    public void onShow() {
        if (this.isEditingMemory() || this.isIntegerEditable()) {
            return;
        }
        // Ensures there is an active editor to switch into exponent mode when a result was on
        // screen.
        this.clearPendingEntry(true);
        if (!((CalculatorState) state).isFlagged() || StringResources.isOperandStart(((CalculatorState) state).getOutputText().toString())) {
            EditableNumber editor;
            ((CalculatorState) state).setFlagged(true);
            editor = ((CalculatorState) state).getActiveEditor();
            editor.setInExponent(true);
            // Empties any earlier exponent digits so the new exponent starts blank.
            editor.getBuffers().getSuffix().setLength(0);
            StringBuffer buffer = ((CalculatorState) state).getInputText();
            if (buffer.length() == 0) {
                buffer.append("");
            }
            ((CalculatorState) state).finishEditing();
            this.onResume();
            if (listener != null) {
                listener.notifyChanged();
            }
        }
    }

    @Override
    public void onHide() {
        if (listener != null) {
            listener.notifyUpdate();
        }
    }

    @Override
    public void onAttach() {
        if (listener != null) {
            listener.onClear();
        }
    }

    @Override
    public void onRestart() {
        if (listener != null) {
            listener.clearAll();
        }
    }

    /**
     * Writes only when the fraction state is WHOLE and the display mode is not EXPONENTIAL. The
     * suffix buffer is cleared and then given the single digit, so a second call replaces the
     * digit rather than appending to it. The edit is finished and the display refreshed in every
     * case, and the method returns true even when nothing was written.
     */
    @Override
    public boolean handleDigit(int keyCode) {
        String digitChar = StringResources.keyForCode(keyCode);
        this.clearPendingEntry(true);
        if ((((CalculatorState) state).getFractionState() == FractionEditState.WHOLE) && (((CalculatorState) state).getDisplayMode() != NumberDisplayMode.EXPONENTIAL)) {
            EditableNumber editor;
            DigitBuffer buffers;
            ((CalculatorState) state).setFlagged(true);
            editor = ((CalculatorState) state).getActiveEditor();
            editor.setInExponent(true);
            buffers = editor.getBuffers();
            StringBuffer suffixStr = buffers.getSuffix();
            suffixStr.setLength(0);
            suffixStr.append(digitChar);
            editor = ((CalculatorState) state).getActiveEditor();
            // getDigitBuffer below relies on the editor being a number node. This assertion stops
            // there otherwise.
            Check.check(CommandFactory.isNumberNode(editor));
            // Gives an empty mantissa its seed text so the number has a mantissa before its
            // exponent.
            if (CommandFactory.getDigitBuffer(editor).getMantissa().length() == 0) {
                CommandFactory.getDigitBuffer(editor).getMantissa().append("");
            }
            if (listener != null) {
                listener.notifyChanged();
            }
        }
        ((CalculatorState) state).finishEditing();
        this.onResume();
        if (listener != null) {
            setStatus(CalculatorEvent.REFRESH);
        }
        return true;
    }

    /**
     * Ignored while a numerator or denominator is being typed. Only the WHOLE state reaches the
     * superclass behaviour.
     */
    @Override
    public void notifyNumberFormat() {
        if (((CalculatorState) state).getFractionState() != FractionEditState.WHOLE) {
            return;
        }
        super.notifyNumberFormat();
    }

    /**
     * Recognises two stack shapes. In the first, the stack holds one evaluated entry whose primary
     * expression is blank. In the second, the top entry holds an expression with a blank primary
     * and the entry below it is an OPEN_PAREN command. onSelect and finishPendingOperation treat
     * both shapes differently from an ordinary result.
     */
    public boolean isSingleNegatedValue() {
        int stackSize = ((CalculatorState) state).getStackSize();
        if (stackSize == 1 && ((CalculatorState) state).isTopEvaluated()
                && CommandFactory.isBlankNode(((CalculatorState) state).peekResult().primaryExpression)) {
            return true;
        }
        if (stackSize > 1) {
            CommandHolder firstEntry = ((CalculatorState) state).getEntry2(0);
            CommandHolder secondEntry = ((CalculatorState) state).getEntry2(1);
            if (!secondEntry.holdsExpression() && secondEntry.getCommand() == CalculatorCommand.OPEN_PAREN
                    && firstEntry.holdsExpression() && CommandFactory.isBlankNode(firstEntry.getExpression().primaryExpression)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reached from the CLEAR key. While the listener is refreshing, the key is handed to
     * listener.compute and nothing else happens. Otherwise the typed value is committed, the FSE
     * mode is cycled, exponent entry ends and the display is re-rendered.
     */
    public void onAnswer() {
        if ((listener != null) && listener.isRefreshing()) {
            listener.compute();
            return;
        }
        this.prepareInput();
        ((CalculatorState) state).cycleFseMode();
        ((CalculatorState) state).setFlagged(false);
        this.onResume();
    }

    /**
     * After the superclass restores saved data, a stack with no entries or no completed result is
     * reset through onUpdate. The return value is the superclass's result whether or not that
     * reset ran.
     */
    @Override
    public boolean loadState() {
        boolean loaded = super.loadState();
        int stackSize = ((CalculatorState) state).getCommandStack().size();
        if (stackSize == 0 || ((CalculatorState) state).findCompletedResult() == null) {
            this.onUpdate();
        }
        return loaded;
    }

    /**
     * Full clear. EXPONENTIAL is downgraded to DECIMAL before the state reset, so the next number
     * does not start in exponent display. The error is cleared twice, once through showError and
     * once in the state. A new input editor is created, the flags are reset, pending and command
     * states are refreshed, and a REFRESH status is sent.
     */
    @Override
    public void onUpdate() {
        if (((CalculatorState) state).getDisplayMode() == NumberDisplayMode.EXPONENTIAL) {
            ((CalculatorState) state).setDisplayMode(NumberDisplayMode.DECIMAL);
        }
        ((CalculatorState) state).reset();
        this.showError(CalculatorError.NONE);
        this.resetInput();
        this.clearState();
        this.resetState(false);
        ((CalculatorState) state).clearError();
        ((CalculatorState) state).resetPendingCommand();
        this.updateCommandStates();
        if (listener != null) {
            setStatus(CalculatorEvent.REFRESH);
        }
    }

    /**
     * Commits typed input only when there is no error. A null argument leaves that setting
     * unchanged, and the FORMAT_* keys always pass a null display mode. Formatting runs only if
     * still free of errors. A CalculatorException becomes a shown error, and REFRESH is sent in
     * either case.
     */
    @Override
    public void setFormat(NumberDisplayMode displayMode, NumberFSEMode fseMode) {
        try {
            if (!((CalculatorState) state).hasError()) {
                this.prepareInput();
            }
            if (fseMode != null) {
                ((CalculatorState) state).setFseMode(fseMode);
            }
            if (displayMode != null) {
                ((CalculatorState) state).setDisplayMode(displayMode);
            }
            this.refreshDisplay();
            ((CalculatorState) state).setFlagged(false);
            if (!((CalculatorState) state).hasError()) {
                this.updateFormattedResult(displayMode);
            }
        } catch (CalculatorException exception) {
            this.showError(exception.getError());
        }
        if (listener != null) {
            setStatus(CalculatorEvent.REFRESH);
        }
    }

    /**
     * Handles the NEGATE key in two ways. In a non-decimal base, or when a result is shown that
     * does not match isSingleNegatedValue, the committed result is simplified, negated by the
     * engine and written back. Otherwise the value is edited in place: exponent text is negated,
     * or the sign of the number, the fraction numerator or the mixed fraction's whole part is
     * toggled.
     */
    @Override
    public void onSelect() {
        // A shown single blank value does not count here, so it falls through to in-place editing.
        boolean needsCanonicalization = this.isResultShown() && !this.isSingleNegatedValue();
        if ((this.getBase() != NBase.DEC) || needsCanonicalization) {
            this.prepareInput();
            Expression expressionToEvaluate = this.simplifyValue(((CalculatorState) state).findCompletedResult().primaryExpression);
            Expression reducedExpression = engine.negate(expressionToEvaluate);
            ((CalculatorState) state).updateExpression(reducedExpression, engine.getReduceMode(), engine.getComplexity());
            this.resetState(false);
        } else {
            this.clearPendingEntry(false);
            StringBuffer outputStr = ((CalculatorState) state).getOutputText();
            if (((CalculatorState) state).isFlagged() && !StringResources.isOperandStart(outputStr.toString())) {
                // The exponent text is negated only when the key layout is landscape. In other
                // layouts it stays unchanged, but editing is still finished and the listener
                // notified.
                if (KeyLayout.forLayout(layoutManager.getLayout(), false).isLandscape()) {
                    NumberFormatter.getInstance().negate2(this.getBase(), outputStr);
                }
                ((CalculatorState) state).finishEditing();
                this.onResume();
                if (listener != null) {
                    listener.notifyChanged();
                }
            } else {
                // Anything that is neither a number nor a fraction is treated as a mixed fraction,
                // and its whole part carries the sign.
                Expression expression = this.getCurrentValue2();
                if (CommandFactory.isNumberNode(expression)) {
                    EditableNumber editor = (EditableNumber) expression;
                    editor.toggleSign();
                } else if (CommandFactory.isFraction(expression)) {
                    CommandFactory.getNumerator(expression).toggleSign();
                } else {
                    CommandFactory.getMixedWhole(expression).toggleSign();
                }
                ((CalculatorState) state).finishEditing();
                this.onResume();
                if (listener != null) {
                    listener.notifyUpdate();
                }
            }
        }
    }

    /**
     * Returns true unconditionally. formatEvaluation passes this value to the formatter through
     * the engine instance.
     */
    @Override
    public boolean isInputEmpty() {
        return true;
    }

    /**
     * Returns true unconditionally and is read by formatEvaluation when it builds the formatter.
     */
    @Override
    public boolean isEditing() {
        return true;
    }

    /**
     * Returns true unconditionally and is read by formatEvaluation when it builds the formatter.
     */
    @Override
    public boolean isResultValid() {
        return true;
    }

    /**
     * Handles the DECIMAL_POINT key despite its name. It returns false without any change during
     * exponent entry, when the marker is present, or while a mixed fraction is being typed.
     * Otherwise it appends '.', finishes editing and re-renders, returning true. The listener is
     * notified before the point is appended.
     */
    @Override
    public boolean isBusy() {
        // When a result is shown, this first starts a new number, so the point goes into fresh
        // input.
        this.clearPendingEntry(false);
        if (((CalculatorState) state).isFlagged()) {
            return false;
        }
        boolean hasDecimalPoint = this.hasDecimalPoint();
        boolean integerEditable = this.isIntegerEditable();
        if (hasDecimalPoint || integerEditable) {
            return false;
        }
        if (listener != null) {
            listener.notifyChanged();
        }
        ((CalculatorState) state).getInputText().append('.');
        ((CalculatorState) state).finishEditing();
        this.onResume();
        return true;
    }

    /**
     * Either builds a fraction from the number being typed, or switches how a shown non-zero
     * result is displayed. isPercent selects the mixed-fraction form in both paths, and it is
     * rejected up front when canAppendDecimalPoint is false.
     */
    public void enterFraction(boolean isPercent) {
        if (isPercent && !this.canAppendDecimalPoint()) {
            return;
        }
        boolean resultShown = this.isResultShown();
        boolean numberIsBlank = true;
        // A shown non-zero result is converted between fraction and decimal display instead of being edited
        boolean convertResult = resultShown && !((CalculatorState) state).isStackEmpty()
                && ((CalculatorState) state).isTopEvaluated()
                && !CommandFactory.hasNumericValue(((CalculatorState) state).peekResult().primaryExpression, BigDecimal.ZERO);
        if (!convertResult) {
            this.clearPendingEntry(false);
            Expression expression = this.getCurrentValue2();
            ((CalculatorState) state).setFlagged(false);
            if (((CalculatorState) state).getFractionState() == FractionEditState.WHOLE) {
                Check.check(CommandFactory.isNumberNode(expression));
                EditableNumber editor = (EditableNumber) expression;
                // A blank number cannot become a whole part, so it forces the plain-fraction form.
                // For example, typed "3" with isPercent true gives a mixed fraction with 3 as the
                // whole part and the numerator being typed. With isPercent false it gives 3 as the
                // numerator, with the denominator being typed. With nothing typed it gives an
                // empty fraction, with the numerator being typed.
                if (editor.getBuffers().isBlank()) {
                    isPercent = false;
                } else {
                    numberIsBlank = false;
                }
                CommandNode newState;
                if (isPercent) {
                    newState = CommandFactory.makeMixedFraction(editor, CommandFactory.makeEmptyNumber(), CommandFactory.makeEmptyNumber());
                    ((CalculatorState) state).setFractionState(FractionEditState.NUMERATOR);
                } else {
                    newState = CommandFactory.makeFraction(editor, CommandFactory.makeEmptyNumber());
                    ((CalculatorState) state).setFractionState(numberIsBlank ?
                            FractionEditState.NUMERATOR :
                            FractionEditState.DENOMINATOR);
                }
                ((CalculatorState) state).setActiveEditor(newState);
            } else if (((CalculatorState) state).getFractionState() == FractionEditState.NUMERATOR) {
                Check.check(CommandFactory.isFraction(expression) || CommandFactory.isMixedFraction(expression));
                ((CalculatorState) state).setFractionState(FractionEditState.DENOMINATOR);
            }
            StringBuffer buffer = ((CalculatorState) state).getInputText();
            // Seeds empty input so the new part being typed has text.
            if (buffer.length() == 0) {
                buffer.append("");
            }
            ((CalculatorState) state).finishEditing();
            this.onResume();
        } else {
            // Conversion path: the current value is committed and editing ends before the display
            // modes are compared.
            this.prepareInput();
            ((CalculatorState) state).setEditing(false);
            NumberDisplayMode displayModeRequested = this.getDisplayModeNow();
            NumberDisplayMode resultMode;
            if (isPercent) {
                resultMode = NumberDisplayMode.MIXED_FRACTION;
            } else {
                resultMode = NumberDisplayMode.EXACT;
            }
            // Pressing the key a second time toggles back. For example, a result shown as EXACT
            // with isPercent false maps to EXACT, which equals the current mode, so it switches to
            // DECIMAL. A further press from DECIMAL gives EXACT again.
            if (displayModeRequested == resultMode) {
                resultMode = NumberDisplayMode.DECIMAL;
            }
            Expression finalValue = this.getLastValue();
            // A plain number is reduced and shown again in the chosen mode through showResult. Any
            // other value only has its display mode changed before re-rendering.
            if (CommandFactory.isNumberNode(finalValue)) {
                this.applyDisplayMode(resultMode);
                EditableNumber editor = (EditableNumber) finalValue;
                NumberFSEMode fseMode = this.getFseMode();
                this.showResult(engine.simplifyNumber(editor.getValue(), false), resultMode, fseMode, true, false);
                ((CalculatorState) state).setDisplayMode(resultMode);
                this.refreshDisplay();
            } else {
                ((CalculatorState) state).setDisplayMode(resultMode);
                this.onResume();
            }
        }
        if (listener != null) {
            listener.notifyChanged();
        }
    }

    /**
     * Commits typed input first so the stored value is the completed top result.
     */
    @Override
    public void storeMemory(int memoryIndex) {
        this.prepareInput();
        super.storeMemory(memoryIndex);
    }

    /**
     * Commits input and then toggles the notation. EXPONENTIAL becomes DECIMAL, and any other
     * mode, EXACT included, becomes EXPONENTIAL.
     */
    @Override
    public void onInit() {
        this.prepareInput();
        ((CalculatorState) state).setFlagged(false);
        ((CalculatorState) state).setEditing(false);
        NumberDisplayMode currentDisplayMode = this.getDisplayMode();
        NumberDisplayMode targetDisplayMode = (currentDisplayMode == NumberDisplayMode.EXPONENTIAL) ? NumberDisplayMode.DECIMAL : NumberDisplayMode.EXPONENTIAL;
        ((CalculatorState) state).setDisplayMode(targetDisplayMode);
        this.onResume();
    }

    /**
     * Reached from INSERT_VALUE. The listener is dereferenced without a check, so this requires
     * one to be set. A non-null decimal from the listener is evaluated as a new result, and
     * editing ends in both cases.
     */
    @Override
    public void onReset() {
        this.prepareInput();
        BigDecimal memoryValue = listener.getDecimal();
        if (memoryValue != null) {
            Expression rhs = CommandFactory.fromDecimal(memoryValue);
            this.evaluateExpression(rhs, true, false);
        }
        ((CalculatorState) state).setEditing(false);
    }

    /**
     * Commits typed input so the superclass works on a completed top result.
     */
    @Override
    public void applyNegation() {
        this.prepareInput();
        super.applyNegation();
    }

    /**
     * Commits input and clears the editing flags before the superclass applies its operation.
     */
    @Override
    public void applyPendingOp() {
        this.prepareInput();
        this.resetState(false);
        super.applyPendingOp();
    }

    /**
     * Commits input and clears the editing flags before the superclass applies its operation.
     */
    @Override
    public void applyBinaryOp() {
        this.prepareInput();
        this.resetState(false);
        super.applyBinaryOp();
    }

    /**
     * Shows the stored answer, or zero when none exists. The display mode comes from the value's
     * own shape, for example MIXED_FRACTION for a mixed fraction. The FSE mode is passed as null,
     * so showResult uses the current setting.
     */
    @Override
    public void recallLastAnswer() {
        this.prepareInput();
        this.beginAction();
        Expression rightNumber = ((CalculatorState) state).getAnswer();
        Expression previousResult;
        if (rightNumber == null) {
            BigDecimal zeroValue = BigDecimal.ZERO;
            previousResult = CommandFactory.fromDecimal(zeroValue);
        } else {
            previousResult = rightNumber.copy(false);
        }
        NumberDisplayMode displayMode = this.getDisplayModeOf(previousResult);
        this.showResult(previousResult, displayMode, null, false, false);
    }

    /**
     * Handles DELETE and BACKSPACE. The branches are checked in order: shown result, exponent
     * states, empty denominator, empty numerator, and finally ordinary trailing deletion. Only one
     * branch runs per press.
     */
    @Override
    public void onRefresh() {
        // With a result shown, the evaluated top is removed and a fresh input editor is created.
        // The method returns early, so the listener is not notified here.
        if (this.isResultShown())
        {
            if (!((CalculatorState) state).isStackEmpty() && ((CalculatorState) state).isTopEvaluated())
                ((CalculatorState) state).popResult();

            this.resetInput();
            this.onResume();
            return;
        }
        else if (((CalculatorState) state).isFlagged() && StringResources.isOperandStart(((CalculatorState) state).getOutputText().toString()))
        {
            ((CalculatorState) state).getOutputText().setLength(0);
            ((CalculatorState) state).getActiveEditor().setInExponent(false);
            ((CalculatorState) state).setFlagged(false);
        }
        else if (((CalculatorState) state).isFlagged() && ((CalculatorState) state).getOutputText().length() == 0)
        {
            ((CalculatorState) state).setFlagged(false);
            ((CalculatorState) state).getActiveEditor().setInExponent(false);
        }
        else if (((CalculatorState) state).getFractionState() == FractionEditState.DENOMINATOR && ((CalculatorState) state).getInputText().toString().equals(""))
        {
            // Going back from an empty denominator rebuilds the previous editing state from the
            // pending value's shape.
            Expression valueToEdit = ((CalculatorState) state).getPendingValue();
            if (CommandFactory.isMixedFraction(valueToEdit))
            {
                ((CalculatorState) state).getInputText().setLength(0);
                ((CalculatorState) state).setFractionState(FractionEditState.NUMERATOR);
            }
            else if (CommandFactory.isFraction(valueToEdit))
            {
                // A simple fraction returns to its numerator as a plain number, and the empty
                // denominator is dropped.
                Expression copyOfProduct = CommandFactory.getNumerator(valueToEdit).copy(false);
                ((CalculatorState) state).setActiveEditor(copyOfProduct);
                ((CalculatorState) state).setFractionState(FractionEditState.WHOLE);
            }
            else
            {
                // A negative fraction is stored as "0 - fraction"
                Check.check(CommandFactory.isSequenceNode(valueToEdit));
                ExpressionSequence operator = (ExpressionSequence) valueToEdit;
                Check.check(operator.getChildCount() == 2);
                Check.check(CommandFactory.isZeroValue(operator.getNode(0)));
                Check.check(operator.getCommand(0) == CalculatorCommand.MINUS);
                Expression exponentArg = operator.getNode(1);
                Check.check(CommandFactory.isFraction(exponentArg));
                // Child 0 of the fraction is its numerator. Negating it carries over the sign that
                // the "0 - fraction" form held.
                Expression valueArg = exponentArg.getChild(0).copy(false);
                Check.check(CommandFactory.isNumberNode(valueArg));
                ((EditableNumber) valueArg).negate();
                ((CalculatorState) state).setActiveEditor(valueArg);
                ((CalculatorState) state).setFractionState(FractionEditState.WHOLE);
            }

            // If exponent text already existed, exponent entry is resumed.
            if (((CalculatorState) state).getOutputText().length() > 0)
                ((CalculatorState) state).setFlagged(true);
        }
        else if (((CalculatorState) state).getFractionState() == FractionEditState.NUMERATOR && ((CalculatorState) state).getInputText().toString().equals(""))
        {
            Expression displayValue = ((CalculatorState) state).getInputExpression();
            String mantissa = "";
            if (CommandFactory.isMixedFraction(displayValue))
            {
                // The mixed fraction's whole-part digits become the number being typed again, or
                // empty text for a simple fraction. The new editor is always in base DEC.
                mantissa = CommandFactory.getMixedWhole(displayValue).getBuffers().getMantissa().toString();
            }
            EditableNumber integerValue = new EditableNumber(mantissa, NBase.DEC);
            ((CalculatorState) state).setFractionState(FractionEditState.WHOLE);
            ((CalculatorState) state).setActiveEditor(integerValue);
        }
        else
        {
            // Deletion targets the exponent text during exponent entry and the input text
            // otherwise.
            StringBuffer outputText = ((CalculatorState) state).getInputText();
            if (((CalculatorState) state).isFlagged()) {outputText = ((CalculatorState) state).getOutputText();}

            int length = outputText.length();
            if (length > 0) {
                // Three token strings are tried with removeSuffix before falling back to removing
                // the last single character.
                boolean didRemove = this.removeSuffix(outputText, "");
                if (!didRemove) {didRemove = this.removeSuffix(outputText, "");}
                if (!didRemove) {didRemove = this.removeSuffix(outputText, "");}
                if (!didRemove) {outputText.delete(length - 1, length);}
            }
            // A lone minus left behind is removed as well. For example, "-5" becomes "-" after one
            // deletion, and then empty.
            if (outputText.length() == 1 && outputText.charAt(0) == '-') {outputText.setLength(0);}
            // Outside exponent entry, emptied input is given its seed text again.
            if (!((CalculatorState) state).isFlagged() && outputText.length() == 0) {outputText.append("");}
        }
        ((CalculatorState) state).finishEditing();
        this.onResume();
        if (listener != null) listener.notifyChanged();
    }

    /**
     * Handles the digits 0–9 and A–F. During exponent entry, characters are accepted only in the
     * landscape layout and go into the exponent text. Otherwise a full input, or input containing
     * the marker, refuses the character. A refused character returns false without finishing the
     * edit or notifying.
     */
    @Override
    public boolean handleChar(char key) {
        this.clearPendingEntry(false);
        if (((CalculatorState) state).isFlagged() && !StringResources.isOperandStart(((CalculatorState) state).getOutputText().toString()))
        {
            if (!KeyLayout.forLayout(layoutManager.getLayout(), false).isLandscape()) return false;
            StringBuffer outputText = ((CalculatorState) state).getOutputText();
            if (((CalculatorState) state).isOutputFull(this.getBase(), false))
            {
                // When the exponent is full, its first digit after an optional sign is dropped so
                // the new digit shifts in. For example, a full "-12" followed by 3 becomes "-2"
                // and then "-23".
                int length = 0;
                if (outputText.charAt(0) == '-') {length = 1;}
                outputText.delete(length, length + 1);
            }
            outputText.append(key);
        }
        else if (((CalculatorState) state).isInputFull(this.getBase(), false))
        {
            return false;
        }
        else if (this.hasDecimalPoint()) {return false;}
        else
        {
            StringBuffer fractionText = ((CalculatorState) state).getInputText();
            if (fractionText.toString().equals("") || (
                    fractionText.toString().equals(new StringBuilder().insert(0, String.valueOf('-')).append("").toString())
            ))
                {fractionText.setLength(fractionText.length() - 1);}
            fractionText.append(key);
        }

        ((CalculatorState) state).finishEditing();
        this.onResume();
        if (listener != null) listener.notifyChanged();
        return true;
    }

    /**
     * Converts the current result from the old angle unit to the new one. The typed value is
     * committed, the top result is popped, converted and pushed back, and the display refreshed.
     * Errors are shown instead of thrown, and REFRESH is sent either way.
     */
    @Override
    public void onTrigChanged(TrigonometricMode oldMode, TrigonometricMode newMode) {
        try {
            this.prepareInput();
            Expression argument = ((CalculatorState) state).popResult().primaryExpression;
            Expression converted = this.convertAngleValue(argument, oldMode, newMode);
            ((CalculatorState) state).pushExpression(converted, engine.getReduceMode(), engine.getComplexity());
            this.resetAfterCommand();
            this.refreshState(true);
        } catch (CalculatorException exception) {
            this.showError(exception.getError());
        }
        if (listener != null) setStatus(CalculatorEvent.REFRESH);
    }

    /**
     * With inverse active, the command is first mapped to its counterpart. DRG_CONVERT goes to
     * evaluateTop. Other commands pop the simplified top result and push the outcome.
     */
    public void applyUnaryCommand(CalculatorCommand command) {
        if (((CalculatorState) state).isInverse()) {command = this.mapCommand(command);}
        if (command == CalculatorCommand.DRG_CONVERT) {this.evaluateTop(); return;}

        this.prepareInput();
        Expression argument = this.simplifyValue(((CalculatorState) state).popResult().primaryExpression);
        Expression out;

        // Ordinary functions are computed in the current angle unit. The three conversion commands
        // instead convert from the current unit to their target, which also switches the angle
        // mode.
        if ((command != CalculatorCommand.TO_DEGREES) && (command != CalculatorCommand.TO_RADIANS) && (command != CalculatorCommand.TO_GRADIANS))
        {
            TrigonometricMode trigMode = ((CalculatorState) state).getAngleMode();
            out = engine.dispatchUnary(command, null, argument, trigMode);
        }
        else
        {
            TrigonometricMode trigMode;
            if (command == CalculatorCommand.TO_DEGREES) {trigMode = TrigonometricMode.DEGREES;}
            else if (command == CalculatorCommand.TO_RADIANS) {trigMode = TrigonometricMode.RADIANS;}
            else {trigMode = TrigonometricMode.GRADIANS;}

            TrigonometricMode fromMode = ((CalculatorState) state).getAngleMode();
            out = this.convertAngleValue(argument, fromMode, trigMode);
        }

        ((CalculatorState) state).pushExpression(out, engine.getReduceMode(), engine.getComplexity());
        this.resetAfterCommand();
        this.refreshState(true);
    }

    /**
     * When the units are equal, the value is returned unchanged and the mode stays the same.
     * Otherwise the angle mode is set to the target as a side effect before converting.
     */
    public Expression convertAngleValue(Expression value, TrigonometricMode fromAngle, TrigonometricMode toAngle) {
        if (fromAngle != toAngle) {
            this.setAngleMode(toAngle);
            return engine.convertAngleMode(value, fromAngle, toAngle);
        }
        return value;
    }

    /**
     * Used for commands that take no argument. The top result is popped and discarded, and the
     * engine result is pushed in its place.
     */
    public void applyBinaryCommand(CalculatorCommand command) {
        this.prepareInput();
        ((CalculatorState) state).popResult();
        Expression result = engine.dispatch(command, null);
        ((CalculatorState) state).pushExpression(result, engine.getReduceMode(), engine.getComplexity());
        this.resetAfterCommand();
    }

    /**
     * Cycles the angle mode, then converts from the unit in force before the cycle to the unit in
     * force after it.
     */
    private Expression convertToCurrentAngle(Expression value1) {
        TrigonometricMode oldAngle = ((CalculatorState) state).getAngleMode();
        this.cycleAngleMode();
        TrigonometricMode newAngle = ((CalculatorState) state).getAngleMode();
        return engine.convertAngleMode(value1, oldAngle, newAngle);
    }

    /**
     * Enters a binary operator. The main branch runs when the stack is non-empty and its top is
     * either an evaluated result or a command other than OPEN_PAREN. An empty stack, or a top that
     * is an open parenthesis, takes the final branch, which commits input and pushes the operator.
     */
    public void applyOperatorCommand(CalculatorCommand operation) {
        if (operation == CalculatorCommand.MINUS && !this.isResultShown() && ((CalculatorState) state).isFlagged()
                && ((CalculatorState) state).getOutputText().length() == 0)
        {
            // A minus with an empty exponent negates the exponent instead
            this.onSelect();
            return;
        }
        int stackSize = ((CalculatorState) state).getStackSize();
        boolean topOpEvaluated = false;
        if (stackSize != 0 && (((CalculatorState) state).isTopEvaluated() || ((CalculatorState) state).peekCommand() != CalculatorCommand.OPEN_PAREN))
        {
            if (!this.isResultShown()) {this.prepareInput();}

            boolean evaluatePending = ((CalculatorState) state).isTopEvaluated();
            // An operator is already on top. With exactly two entries, pressing the same operator
            // again flips the numeric-only flag, and a different operator clears state.
            // inputCommand then records the new operator.
            if (!evaluatePending)
            {
                CalculatorCommand currentEntryCommand = ((CalculatorState) state).peekCommand();
                if (((CalculatorState) state).getStackSize() == 2)
                {
                    if (currentEntryCommand == operation)
                    {
                        ((CalculatorState) state).setNumericOnly(!((CalculatorState) state).isNumericOnly());
                    }
                    else
                    {
                        this.clearState();
                    }
                }
                ((CalculatorState) state).inputCommand(operation);
            }

            if (evaluatePending)
            {
                // Asserts the stack shape. Either a single value precedes the last separator, or a
                // value, an operator and a value do.
                int firstSeparatorIndex = ((CalculatorState) state).findLastSeparatorIndex() + 1;
                Check.check(firstSeparatorIndex == 1 || firstSeparatorIndex >= 3
                        && !((CalculatorState) state).getEntry2(1).holdsExpression()
                        && ((CalculatorState) state).getEntry2(2).holdsExpression());
                // Folds only when the waiting operator binds at least as tightly as the new one.
                // For example, 2 × 3 followed by + folds to 6 before + is pushed, while 2 + 3
                // followed by × keeps both operands.
                if (firstSeparatorIndex >= 3 && ((CalculatorState) state).getEntry2(1).getCommand() != CalculatorCommand.OPEN_PAREN
                        && ((CalculatorState) state).getEntry2(1).getCommand().getPriority() >= operation.getPriority())
                {
                    this.setCommandEnabled(operation, false);
                    topOpEvaluated = true;
                }
                // A single evaluated result left after folding triggers clearState before the
                // operator is pushed.
                if (((CalculatorState) state).getStackSize() == 1 && ((CalculatorState) state).isTopEvaluated())
                {
                    this.clearState();
                }
                ((CalculatorState) state).pushCommand(operation);
            }
        }
        else
        {
            this.prepareInput();
            ((CalculatorState) state).pushCommand(operation);
            this.clearState();
        }
        ((CalculatorState) state).commitCommand(operation);
        this.resetAfterCommand();
        // The display refreshes only when folding produced a new value.
        if (topOpEvaluated) {this.refreshState(true);}
    }

    /**
     * Repeats the saved operation. It requires exactly one evaluated entry. The top becomes the
     * left operand and the saved last result the right. For example, when setCommandEnabled has
     * recorded + and 3 for 5 + 3, the top 8 evaluates to 8 + 3 = 11.
     */
    public void applyParenthesisOperator() {
        Check.check(((CalculatorState) state).getStackSize() == 1);
        Check.check(((CalculatorState) state).isTopEvaluated());
        Expression input = this.simplifyValue(((CalculatorState) state).popResult().primaryExpression);

        TrigonometricMode angleMode = ((CalculatorState) state).getAngleMode();
        Expression result = engine.evaluateBinary(((CalculatorState) state).getLastCommand(), null, input,
                ((CalculatorState) state).getLastResult(), false, angleMode);
        ((CalculatorState) state).pushExpression(result, engine.getReduceMode(), engine.getComplexity());
    }

    /**
     * Pushes one CLOSE_PAREN for each open parenthesis and folds after each push, so evaluation
     * closes every open group. For example, "2 × (3 + 4" receives one closing parenthesis.
     */
    private void collapseOperators(boolean extractAsExpression) {
        int numberOfSeparators = ((CalculatorState) state).countCommand(CalculatorCommand.OPEN_PAREN);
        for (int i = 0; i < numberOfSeparators; i++) {
            ((CalculatorState) state).pushCommand(CalculatorCommand.CLOSE_PAREN);
            this.setCommandEnabled(CalculatorCommand.EVALUATE, extractAsExpression);
        }
    }

    /**
     * Reached from EQUALS with false and from EXECUTE_EXACT with true.
     */
    public void evaluateWithOption(boolean extractAsExpression) {
        this.prepareInput();

        // Repeats the last operation when only a result is on the stack
        boolean lastOpComplete = ((CalculatorState) state).isNumericOnly() && ((CalculatorState) state).getLastCommand() != null;
        if (lastOpComplete)
        {
            // Repeating requires exactly one stack entry. The assertion message includes the
            // actual size.
            Check.check(((CalculatorState) state).getStackSize() == 1, new StringBuilder()
                    .insert(0, XorStrings.xorDecode(""))
                    .append(((CalculatorState) state).getStackSize())
                    .toString());
            this.applyParenthesisOperator();
            this.resetAfterCommand();
        }
        else
        {
            // A lone value with exact extraction is only simplified again. Otherwise everything is
            // folded with EVALUATE as the next operation and all parentheses are closed.
            if (((CalculatorState) state).getStackSize() == 1 && extractAsExpression)
            {
                CommandHolder cmdState = ((CalculatorState) state).getEntry2(0);
                if (cmdState.holdsExpression())
                {
                    Expression output = this.simplifyExpression(((CalculatorState) state).popResult().primaryExpression);
                    ((CalculatorState) state).pushExpression(output, engine.getReduceMode(), engine.getComplexity());
                }
            }
            else
            {
                this.setCommandEnabled(CalculatorCommand.EVALUATE, extractAsExpression);
                this.collapseOperators(extractAsExpression);
            }
            this.resetAfterCommand();
        }
        // Only the non-repeat path refreshes here. The repeat path has already pushed its result,
        // and the pending command is reset in both cases.
        if (!lastOpComplete) {this.refreshState(false);}
        ((CalculatorState) state).resetPendingCommand();
    }

    /**
     * When the listener is visible, it handles the key and nothing else happens. Otherwise the top
     * result is converted into the angle unit that follows the next mode cycle.
     */
    public void evaluateTop() {
        if ((listener != null) && listener.isVisible()) {
            listener.onEquals();
            return;
        }
        this.prepareInput();
        Expression output = this.convertToCurrentAngle(((CalculatorState) state).popResult().primaryExpression);
        ((CalculatorState) state).pushExpression(output, engine.getReduceMode(), engine.getComplexity());
        this.resetAfterCommand();
        this.refreshState(true);
    }

    /**
     * Handles the OPEN_PAREN key. A value being typed is first stored as a display expression,
     * replacing an evaluated top or pushed as a new entry. An evaluated top is then joined by
     * finishPendingOperation, after which the parenthesis is pushed and a fresh input editor
     * started.
     */
    @Override
    public void onDismiss() {
        if (!this.isResultShown())
        {
            if (((CalculatorState) state).getStackSize() > 0 && ((CalculatorState) state).isTopEvaluated())
            {
                ((CalculatorState) state).updateDisplayExpression(((CalculatorState) state).getPendingValue(), this.getDisplayMode(), this.getFseMode());
            }
            else
            {
                ((CalculatorState) state).pushDisplayExpression(((CalculatorState) state).getPendingValue(), this.getDisplayMode(), this.getFseMode());
            }
        }
        if (!((CalculatorState) state).isStackEmpty() && ((CalculatorState) state).isTopEvaluated())
        {
            // A value before the parenthesis becomes an implicit multiplication, so "2(" acts as 2
            // × (. A single blank value is simply removed.
            this.finishPendingOperation();
            this.clearState();
        }
        CalculatorCommand cmd = CalculatorCommand.OPEN_PAREN;
        ((CalculatorState) state).pushCommand(cmd);
        this.resetInput();
        ((CalculatorState) state).commitCommand(cmd);
        this.resetAfterCommand();
    }

    /**
     * Pushes an empty display entry with DECIMAL and NORMAL, and installs a new number editor in
     * the current base. Together these make the next key start a new operand.
     */
    public void resetInput() {
        ((CalculatorState) state).pushDisplayExpression(null, NumberDisplayMode.DECIMAL, NumberFSEMode.NORMAL);
        NBase base = this.getBase();
        Expression value = CommandFactory.fromString("", base);
        ((CalculatorState) state).setActiveEditor(value);
    }

    /**
     * Clears exponent entry, editing, inverse and the fraction state. The display mode is reset to
     * DECIMAL only when clearNode is true, and the display is re-rendered in every case.
     */
    public void resetState(boolean clearNode) {
        ((CalculatorState) state).setFlagged(false);
        ((CalculatorState) state).setEditing(false);
        ((CalculatorState) state).clearInverse();
        ((CalculatorState) state).setFractionState(FractionEditState.WHOLE);
        if (clearNode) {
            ((CalculatorState) state).setDisplayMode(NumberDisplayMode.DECIMAL);
        }
        this.onResume();
    }

    public void resetAfterCommand() {
        this.resetState(false);
    }

    /**
     * Routes by command type. OPERATION commands go by argument count: 0 to applyBinaryCommand, 1
     * to applyUnaryCommand, 2 to applyOperatorCommand. Any other count is ignored.
     */
    @Override
    public void onCommandPending(CalculatorCommand command) {
        switch (command.getType()) {
            case FUNCTION:
                this.dispatchFunctionCommand(command);
                break;
            case DIGIT:
            case EDIT:
                this.dispatchEditCommand(command);
                break;
            case OPERATION:
                switch (command.getArgCount()) {
                    case 0:
                        this.applyBinaryCommand(command);
                        break;
                    case 1:
                        this.applyUnaryCommand(command);
                        break;
                    case 2:
                        this.applyOperatorCommand(command);
                        break;
                    default:
                        break;
                }
                break;
            case MODE:
                this.onCommandDone(command);
                break;
            default:
                Check.check(XorStrings.xorDecode(""));
                break;
        }
    }

    /**
     * Routes by enum ordinal, so reordering CalculatorCommand constants changes which handler
     * runs. Ordinal 1 toggles inverse, 3 clears, 34 and 35 go to the shift handlers, and any other
     * ordinal clears the operation.
     */
    @Override
    public void onCommand(CalculatorCommand command) {
        int ordinal = command.ordinal();
        switch (ordinal) {
            case 1:
                this.toggleInverse();
                return;
            case 3:
                this.clearOperation();
                return;
            default:
                switch (ordinal) {
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                        try {
                            // A cursor value of 1 stores to memory and any other value recalls.
                            // The finally block clears the operation even when store or recall
                            // throws.
                            if (((CalculatorState) state).getCursor() == 1) {
                                this.storeMemory(command.getCode() - 48);
                            } else {
                                this.recallMemory(command.getCode() - 48);
                            }
                        } finally {
                            this.clearOperation();
                        }
                        return;
                    default:
                        switch (ordinal) {
                            case 34:
                                this.handleShift1();
                                return;
                            case 35:
                                this.handleShift2();
                                return;
                            default:
                                this.clearOperation();
                                return;
                        }
                }
        }
    }

    /**
     * Handles FUNCTION commands. The cursor keys forward to listener callbacks through onAttach,
     * onRestart, onHide and onPause. CLEAR maps to onAnswer and CLEAR_ALL to onUpdate.
     */
    public void dispatchFunctionCommand(CalculatorCommand command) {
        switch (command) {
            case SHIFT:
                this.toggleInverse();
                break;
            case CLEAR_ALL:
                this.onUpdate();
                break;
            case CLIPBOARD:
                if (listener != null) {
                    // The listener flag chooses between its delete and refresh actions. Editing
                    // ends even without a listener.
                    if (listener.isFlag()) {
                        listener.onDelete();
                    } else {
                        listener.onRefresh();
                    }
                }
                ((CalculatorState) state).setEditing(false);
                break;
            case COPY:
                this.copyResult();
                break;
            case PASTE:
                this.loadFromText();
                break;
            case CURSOR_LEFT:
                this.onAttach();
                break;
            case CURSOR_RIGHT:
                this.onRestart();
                break;
            case CURSOR_HOME:
                this.onHide();
                break;
            case CURSOR_END:
                this.onPause();
                break;
            case EQUALS:
                this.evaluateWithOption(false);
                break;
            case CURSOR_DOWN:
                this.recalculate(false);
                break;
            case HISTORY:
                this.loadHistoryEntry();
                break;
            case INSERT_VALUE:
                this.onReset();
                break;
            case EXECUTE_EXACT:
                this.evaluateWithOption(true);
                break;
            case DELETE:
            case BACKSPACE:
                this.onRefresh();
                break;
            case REFRESH:
                this.notifyRefresh();
                break;
            case DRG:
                this.cycleAngleMode();
                break;
            case DEGREES:
                this.setAngleMode(TrigonometricMode.DEGREES);
                break;
            case RADIANS:
                this.setAngleMode(TrigonometricMode.RADIANS);
                break;
            case GRADIANS:
                this.setAngleMode(TrigonometricMode.GRADIANS);
                break;
            case CLEAR:
                this.onAnswer();
                break;
            case FORMAT_NORMAL:
                this.setFormat(null, NumberFSEMode.NORMAL);
                break;
            case FORMAT_FIXED:
                this.setFormat(null, NumberFSEMode.FIXED);
                break;
            case FORMAT_SCIENTIFIC:
                this.setFormat(null, NumberFSEMode.SCIENTIFIC);
                break;
            case FORMAT_ENGINEERING:
                this.setFormat(null, NumberFSEMode.ENGINEERING);
                break;
            case FORMAT_SIGNIFICANT:
                this.setFormat(null, NumberFSEMode.SIGNIFICANT);
                break;
            case CLEAR_INPUT:
                this.clearInput();
                break;
            case NONE:
                ((CalculatorState) state).setEditing(false);
                break;
            default:
                Check.check(Expression.decodeText(""));
        }
    }

    /**
     * Digits pass their key code to handleChar, and the DECIMAL_POINT, EXPONENT, NEGATE and
     * parenthesis keys go to their editing handlers. Return values such as isBusy's are ignored.
     */
    public void dispatchEditCommand(CalculatorCommand command) {
        switch (command) {
            case DIGIT_0:
            case DIGIT_1:
            case DIGIT_2:
            case DIGIT_3:
            case DIGIT_4:
            case DIGIT_5:
            case DIGIT_6:
            case DIGIT_7:
            case DIGIT_8:
            case DIGIT_9:
            case DIGIT_A:
            case DIGIT_B:
            case DIGIT_C:
            case DIGIT_D:
            case DIGIT_E:
            case DIGIT_F:
                this.handleChar(command.getCode());
                break;
            case DECIMAL_POINT:
                this.isBusy();
                break;
            case EXPONENT:
                this.onShow();
                break;
            case FORMAT:
                this.notifyNumberFormat();
                break;
            case NEGATE:
                this.onSelect();
                break;
            case OPEN_PAREN:
                this.onDismiss();
                break;
            case CLOSE_PAREN:
                this.onSave();
                break;
            default:
                Check.check(Expression.decodeText(""));
        }
    }

    /**
     * Handles the CLOSE_PAREN key. It is ignored when no parenthesis is open. Otherwise input is
     * committed, a closing parenthesis pushed, and folding run with CLOSE_PAREN, which stops after
     * removing one matching pair.
     */
    @Override
    public void onSave() {
        int separatorCount = ((CalculatorState) state).countCommand(CalculatorCommand.OPEN_PAREN);
        if (separatorCount > 0) {
            this.prepareInput();
            ((CalculatorState) state).pushCommand(CalculatorCommand.CLOSE_PAREN);
            this.setCommandEnabled(CalculatorCommand.CLOSE_PAREN, false);
            ((CalculatorState) state).commitCommand(CalculatorCommand.CLOSE_PAREN);
            this.resetAfterCommand();
        }
    }

    /**
     * Handles MODE commands, also routed by enum ordinal. Ordinals 124 to 127 reach runCommand for
     * a base change, and the other listed ordinals go to the handler named in each case.
     */
    @Override
    public void onCommandDone(CalculatorCommand command) {
        int ordinal = command.ordinal();
        switch (ordinal) {
            case 124:
            case 125:
            case 126:
            case 127:
                this.runCommand(command);
                return;
            default:
                switch (ordinal) {
                    case 34:
                        this.handleShift1();
                        return;
                    case 35:
                        this.handleShift2();
                        return;
                    case 30:
                        this.applyPendingOp();
                        return;
                    case 31:
                        this.applyBinaryOp();
                        return;
                    case 32:
                        this.applyNegation();
                        return;
                    case 33:
                        this.recallLastAnswer();
                        return;
                    case 83:
                        this.onClose();
                        return;
                    case 84:
                        this.onInit();
                        return;
                    case 85:
                        this.enterFraction(true);
                        return;
                    case 86:
                        this.enterFraction(false);
                        return;
                    default:
                        Check.check(Expression.decodeText(""));
                        return;
                }
        }
    }

    /**
     * Leaves the text unchanged and returns false when the marker is present. Otherwise '0' is
     * appended to empty text or text not ending in a digit, so "" becomes "0" and "-" becomes
     * "-0". A further token is then appended, chosen by which strings the text contains.
     */
    private boolean appendZeroIfNeeded() {
        StringBuffer expr = ((CalculatorState) state).getInputText();
        if (expr.indexOf("") != -1) {return false;}
        int length = expr.length();
        if (length == 0 || !Character.isDigit(expr.charAt(length - 1))) {expr.append('0');}
        expr.append(expr.indexOf("") != -1 ? ""
                : expr.indexOf("") != -1 ? "" : "");
        ((CalculatorState) state).finishEditing();
        this.onResume();
        return true;
    }

    @Override
    public void handleShift1() {
        this.prepareInput();
        super.handleShift1();
    }

    /**
     * While typing, the key does nothing during exponent entry. Otherwise it completes the number
     * with appendZeroIfNeeded and ends editing. With a result shown, it toggles the notation
     * through onInit instead.
     */
    @Override
    public void onClose() {
        if (!this.isResultShown())
        {
            if (((CalculatorState) state).isFlagged())
            {
                return;
            }
            this.clearPendingEntry(false);
            this.appendZeroIfNeeded();
            ((CalculatorState) state).setFlagged(false);
            ((CalculatorState) state).setEditing(false);
            return;
        }
        this.onInit();
    }

    /**
     * Switches the number base. An unexpected command fails the check and otherwise leaves the
     * base as DEC.
     */
    @Override
    public void runCommand(CalculatorCommand cmd) {
        NBase previousBase = ((CalculatorState) state).getNumberBase();
        NBase newBase = NBase.DEC;
        switch (cmd) {
            case HEX:
                newBase = NBase.HEX;
                break;
            case BIN:
                newBase = NBase.BIN;
                break;
            case DEC:
                newBase = NBase.DEC;
                break;
            case OCT:
                newBase = NBase.OCT;
                break;
            default:
                Check.check(XorStrings.xorDecode(""));
                break;
        }
        this.prepareInput();
        if (newBase != NBase.DEC) {
            // Before leaving decimal, the last value is converted with numberOf, and zero is used
            // when it yields null. The result is then evaluated so the stack holds a value the new
            // base can show.
            Expression dec = this.getLastValue();
            Expression pre = engine.numberOf(dec);
            this.evaluateExpression(pre == null ? CommandFactory.fromDecimal(BigDecimal.ZERO) : pre, true, false);
        }

        ((CalculatorState) state).setNumberBase(newBase);
        this.applyParserSettings();
        ((CalculatorState) state).setEditing(false);
        ((CalculatorState) state).setFlagged(false);
        ((CalculatorState) state).setDisplayMode(NumberDisplayMode.DECIMAL);
        if (listener != null) {
            listener.reset();
        }
        this.updateCommandStates();
        this.onResume();
        ((CalculatorState) state).updateBase(this.getBase());
        if (((CalculatorState) state).hasError())
        {
            // The value cannot be shown in the new base, so the previous one comes back
            ((CalculatorState) state).setNumberBase(previousBase);
            this.applyParserSettings();
            if (listener != null) {
                listener.reset();
            }
            this.updateCommandStates();
        }
    }

    public void refreshDisplay() {
        NumberDisplayMode displayMode = this.getDisplayMode();
        this.applyDisplayMode(displayMode);
    }

    /**
     * Returns null while a result is shown. Otherwise it returns the expression being typed.
     */
    public Expression getCurrentValue2() {
        if (this.isResultShown()) {return null;}
        Expression expr = ((CalculatorState) state).getInputExpression();
        return expr;
    }

    /**
     * Shows a value as the new result. A value containing an imaginary part becomes MATH_ERROR
     * without being stored. A null display or FSE mode falls back to the current setting. Exponent
     * entry, editing, inverse and the fraction state are reset in every case, errors included.
     */
    @Override
    public void showResult(Expression result, NumberDisplayMode iDisplayMode, NumberFSEMode fseMode, boolean evaluateStashedOperation, boolean allowEmptyInput) {
        if (CommandFactory.containsImaginary(result)) {
            this.showError(CalculatorError.MATH_ERROR);
        }
        else
        {
            try {
                engine.roundNumbers(result);
                NumberDisplayMode rvDisplayMode = iDisplayMode;
                if (rvDisplayMode == null) {rvDisplayMode = ((CalculatorState) state).getDisplayMode();}
                if (fseMode == null) {fseMode = this.getFseMode();}
                TextTableB operatorState = new TextTableB();
                this.simplifyValue(result);
                if (CommandFactory.isPureNumeric(result))
                {
                    // Stores the expression's argument when it has one, and the expression itself
                    // otherwise.
                    operatorState.primaryExpression = result.getArgument() != null ? (result.getArgument()) : result;
                    operatorState.reduceMode = engine.getReduceMode();
                    operatorState.resultComplexity = engine.getComplexity();
                    this.formatEvaluation(operatorState, rvDisplayMode, fseMode, false);
                    this.showError(CalculatorError.NONE);
                    // An evaluated top is replaced so results do not pile up. Otherwise, for
                    // example with an operator on top, the record is pushed.
                    boolean replaceTopResult = !((CalculatorState) state).isStackEmpty() && ((CalculatorState) state).isTopEvaluated();
                    if (replaceTopResult)
                    {
                        ((CalculatorState) state).replaceTopResult(operatorState);
                    }
                    else
                    {
                        ((CalculatorState) state).pushResult(operatorState);
                    }
                    ((CalculatorState) state).setActiveEditor((Expression) null);
                }
                else
                {
                    // A value that is not purely numeric is refused with NOT_NUMERIC, and the
                    // catch below shows that error.
                    throw new CalculatorException(CalculatorError.NOT_NUMERIC);
                }
            } catch (CalculatorException exception) {
                this.showError(exception.getError());
            }
        }
        ((CalculatorState) state).setFlagged(false);
        ((CalculatorState) state).setEditing(false);
        ((CalculatorState) state).clearInverse();
        ((CalculatorState) state).setFractionState(FractionEditState.WHOLE);
        if (listener != null) {
            setStatus(CalculatorEvent.REFRESH);
        }
    }

    /**
     * Commits input, then joins an evaluated top to a parenthesis about to open. A single blank
     * value is popped, and any other value is followed by MULTIPLY.
     */
    private void finishPendingOperation() {
        if (!this.isResultShown())
            {this.prepareInput();}
        if (!((CalculatorState) state).isStackEmpty() && ((CalculatorState) state).isTopEvaluated())
        {
            boolean singleValue = this.isSingleNegatedValue();
            if (singleValue)
            {
                ((CalculatorState) state).popResult();
                return;
            }
            CalculatorCommand negateCommand = CalculatorCommand.MULTIPLY;
            this.applyOperatorCommand(negateCommand);
        }
    }

    /**
     * Must run before any stack operation, and its checks enforce the result: an evaluated top, no
     * exponent entry, and fraction state WHOLE.
     */
    public void prepareInput() {
        // With an operator on top, a copy of the record returned by findCompletedResult is pushed
        // first, so there is an evaluated entry to overwrite.
        if (!((CalculatorState) state).isTopEvaluated()) {
            TextTableB completed = ((CalculatorState) state).findCompletedResult();
            TextTableB copy = new TextTableB(completed);
            ((CalculatorState) state).pushResult(copy);
        }
        if (!this.isResultShown()) {
            // The edited value becomes the top result
            Expression value = this.simplifyValue(((CalculatorState) state).getInputExpression());
            // The top record is popped, its value and reduce settings updated, and then pushed
            // back, so its other fields stay as they were.
            TextTableB topResult = ((CalculatorState) state).popResult();
            topResult.primaryExpression = value;
            topResult.reduceMode = engine.getReduceMode();
            topResult.resultComplexity = engine.getComplexity();
            ((CalculatorState) state).pushResult(topResult);
            ((CalculatorState) state).setActiveEditor((Expression) null);
            ((CalculatorState) state).setFlagged(false);
            ((CalculatorState) state).setFractionState(FractionEditState.WHOLE);
        }
        Check.check(((CalculatorState) state).isTopEvaluated());
        Check.check(!((CalculatorState) state).isFlagged());
        Check.check(((CalculatorState) state).getFractionState() == FractionEditState.WHOLE);
    }

    /**
     * Returns the record that updateFormattedResult formats into.
     */
    @Override
    public TextTableB getMemoryRecord() {
        return ((CalculatorState) state).findCompletedResult();
    }

    /**
     * Every edit ends here, so the display is re-formatted in the current display mode.
     */
    @Override
    public void onResume() {
        this.updateFormattedResult(this.getDisplayMode());
    }

    @Override
    public Expression getCurrentExpression() {
        return ((CalculatorState) state).getPendingValue();
    }

    /**
     * A number node marked invalid that already holds a value is returned as it is, without
     * running the task. Otherwise the CalculationTask is started on the value. A recorded error is
     * thrown as a CalculatorException, and the expression's argument is returned.
     */
    public Expression simplifyValue(Expression value1) {
        boolean exprInvalidated = CommandFactory.isNumberNode(value1) && !value1.isValid()
                && ((EditableNumber) value1).getValue() != null;
        if (exprInvalidated) {return value1;}
        CalculationTask simplifier = new CalculationTask();
        simplifier.setEngine(engine);
        simplifier.setState(value1);
        simplifier.start();
        CalculatorError evaluationError = value1.getError();
        if (evaluationError != CalculatorError.NONE) {throw new CalculatorException(value1.getError());
        }
        return (value1.getArgument());
    }

    /**
     * Returns false when the buffer is shorter than the suffix. For example, buffer "12E" with
     * suffix "E" becomes "12" and returns true, while "12" with "E" stays unchanged and returns
     * false.
     */
    private boolean removeSuffix(StringBuffer buffer, String suffix) {
        int bufferLength = buffer.length();
        int suffixLength = suffix.length();
        if (bufferLength < suffix.length()) {return false;}
        int start = bufferLength - suffixLength;
        if (buffer.substring(start).equals(suffix))
        {
            buffer.delete(start, bufferLength);
            return true;
        }
        return false;
    }

    /**
     * Walks the stack from the top. The first entry holding an expression supplies the value, and
     * an open parenthesis met first yields zero. A stack with neither fails the check and returns
     * null.
     */
    @Override
    public Expression getLastValue() {
        LinkedList cArg = ((CalculatorState) state).getCommandStack().getItems();

        int size = cArg.size();
        for (int i = 0; i < size; i++) {
            CommandHolder cmdState = (CommandHolder) cArg.get(i);
            if (cmdState.holdsExpression())
            {
                return cmdState.getExpression().primaryExpression;
            }
            if (!cmdState.holdsExpression()
                    && cmdState.getCommand() == CalculatorCommand.OPEN_PAREN)
            {
                Expression valueNode = CommandFactory.fromDecimal(BigDecimal.ZERO);
                return valueNode;
            }
        }

        Check.fail();
        return null;
    }

    // Folds completed binary operations on top of the stack while their priority is not lower than the next operation's
    private void setCommandEnabled(CalculatorCommand nextOperation, boolean preserveOperation) {
        while (true)
        {
            int stackSize = ((CalculatorState) state).getStackSize();
            // Folding needs at least an operand, an operator and an operand, so two or fewer
            // entries end the loop.
            if (stackSize <= 2)
                {break;}
            CommandHolder argument = ((CalculatorState) state).getEntry2(0);
            int argIndex;
            if (!argument.holdsExpression()) {
                if (argument.getCommand() == CalculatorCommand.OPEN_PAREN)
                    {break;}
                // A closing parenthesis on top is popped and pushed again before the entry two
                // below it is examined for a matching open parenthesis.
                if (argument.getCommand() == CalculatorCommand.CLOSE_PAREN) {
                    ((CalculatorState) state).popCommand();
                    ((CalculatorState) state).pushCommand(CalculatorCommand.CLOSE_PAREN);
                    CommandHolder lastElement = ((CalculatorState) state).getEntry2(2);
                    if (!lastElement.holdsExpression() && lastElement.getCommand() == CalculatorCommand.OPEN_PAREN) {
                        // A closed parenthesis pair around a single value is dropped
                        Check.check(((CalculatorState) state).getEntry2(1).holdsExpression());
                        ((CalculatorState) state).popCommand();
                        TextTableB result1 = ((CalculatorState) state).popResult();
                        ((CalculatorState) state).popCommand();
                        ((CalculatorState) state).pushResult(result1);
                        // The CLOSE_PAREN key stops after removing one pair. Other operations keep
                        // folding the enclosing levels.
                        if (nextOperation == CalculatorCommand.CLOSE_PAREN) {
                            break;
                        }
                        continue;
                    }
                }
                // With a command on top, folding happens beneath it, so the operand indexes shift
                // by one.
                argIndex = 1;
            } else {
                argIndex = 0;
            }
            if (((CalculatorState) state).getStackSize() < argIndex + 3)
                break;
            CommandHolder op2, op1;
            op2 = ((CalculatorState) state).getEntry2(argIndex + 0);
            op1 = ((CalculatorState) state).getEntry2(argIndex + 1);
            CommandHolder secondOperand;
            secondOperand = ((CalculatorState) state).getEntry2(argIndex + 2);
            if (!op2.holdsExpression())
                break;
            if (op1.holdsExpression())
                break;
            if (!secondOperand.holdsExpression())
                break;
            // Records the operator and right operand for a later repeat, but only for a
            // three-entry numeric-only stack whose operator binds at least as tightly as the next
            // one.
            if (argIndex == 0 && ((CalculatorState) state).getStackSize() == 3 && ((CalculatorState) state).isNumericOnly()
                    && nextOperation.getPriority() <= op1.getCommand().getPriority())
            {
                ((CalculatorState) state).setLastCommand(op1.getCommand());
                ((CalculatorState) state).setLastResult(this.simplifyValue(op2.getExpression().primaryExpression));
            }

            // Stops at an operator that binds less tightly. For example, with 2 + 3 on the stack,
            // a following × stops here, while − folds the pair to 5.
            if (op1.getCommand().getPriority() < nextOperation.getPriority())
                break;

            boolean handleUnaryOp = (((CalculatorState) state).getStackSize() == 3) && preserveOperation;
            TrigonometricMode trigMode = ((CalculatorState) state).getAngleMode();
            // Entry argIndex holds the right operand and entry argIndex+2 holds the left one, so
            // lhs comes from deeper in the stack.
            Expression rhs = this.simplifyValue(op2.getExpression().primaryExpression);
            Expression lhs = this.simplifyValue(secondOperand.getExpression().primaryExpression);
            Expression result = engine.evaluateBinary(op1.getCommand(), null, lhs, rhs,
                    handleUnaryOp, trigMode);

            // A command sitting on top is set aside and pushed back after the folded result, so it
            // stays on top.
            CommandHolder compound = null;
            if (argIndex == 1)
                compound = ((CalculatorState) state).popEntry();
            ((CalculatorState) state).popResult();
            ((CalculatorState) state).popCommand();
            ((CalculatorState) state).popResult();
            ((CalculatorState) state).pushExpression(result,
                    engine.getReduceMode(), engine.getComplexity());
            if (argIndex == 1)
                ((CalculatorState) state).pushEntry(compound);
        }
        // When folding ends, no closing parenthesis may remain on the stack.
        Check.check(((CalculatorState) state).countCommand(CalculatorCommand.CLOSE_PAREN) == 0);
    }

    /**
     * Produces a record's display text. When the record's reduce mode differs from the one the
     * display mode needs, the value is recomputed. For example, a DECIMAL record shown as EXACT
     * needs FRACTION, so a CalculationTask runs. An error in that recomputation is shown and the
     * record is left unchanged.
     */
    public void formatEvaluation(TextTableB record, NumberDisplayMode resultDisplayMode, NumberFSEMode fseMode, boolean directChange) {
        Expression value = record.primaryExpression;
        ExpressionEngine$ReduceMode reduceMode1 = getReduceMode(resultDisplayMode);
        Expression input;
        if (record.reduceMode != reduceMode1)
        {
            record.primaryExpression.setValidRecursive(true);
            CalculationTask checker = new CalculationTask(this, reduceMode1, this.resultComplexityFor(resultDisplayMode),
                    record.primaryExpression);

            checker.start();
            if (checker.getError() != CalculatorError.NONE)
            {
                this.showError(checker.getError());
                return;
            }
            input = checker.getNextState();
        }
        else
        {
            // Without recomputation, an invalidated value is shown through its argument when it
            // has one.
            input = (value.getArgument() != null && !value.isValid()) ?
                    value.getArgument() : value;
        }
        try {
            if (directChange)
                engine.roundNumbers(input);
            // FSE formatting applies only when the value classifies as DECIMAL. Fractions and
            // exact forms use NORMAL.
            NumberFSEMode fseMode2 = this.getDisplayModeOf(input) != NumberDisplayMode.DECIMAL ? NumberFSEMode.NORMAL : fseMode;
            record.displayMode = resultDisplayMode;
            // Stores the current FSE setting, not the fseMode argument or the adjusted fseMode2.
            record.fseMode = this.getFseMode();
            record.reduceMode = engine.getReduceMode();
            record.resultComplexity = engine.getComplexity();
            if (input != null)
            {
                CalculatorEngine parserModule = CalculatorEngine.getInstance();
                boolean editing = parserModule.isEditing();
                ExpressionProcessor formatter = new ExpressionProcessor(
                        parserModule.getParser(), this.getBase(), resultDisplayMode,
                        fseMode2, ((CalculatorState) state).isFlagged(),
                        parserModule.isResultValid(), editing, ((CalculatorState) state).getFractionState(),
                        parserModule.getState().getAngleMode(),
                        ConstantMemory.getInstance().isTutorialShown());

                formatter.setMixedFraction(true);
                record.secondaryExpression = formatter.evaluate(input);
                return;
            }
            // Without a value to format, the secondary text is cleared.
            record.secondaryExpression = null;
        } catch (CalculatorException error) {
            this.showError(error.getError());
        }
    }

    /**
     * Returns the shown result while a result is on screen, and the expression being typed
     * otherwise.
     */
    @Override
    public Expression getCurrentValue() {
        if (this.isResultShown())
            {return ((CalculatorState) state).getResultExpression();}
        Expression expr = ((CalculatorState) state).getInputExpression();
        return expr;
    }

}
