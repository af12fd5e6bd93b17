/*
 * Keeps the calculation-mode state on top of CalculatorState2: an input editor, the pending result
 * expression and an error code. recordResult stores a result, optionally evaluating it first, and
 * sets the error to CalculatorError.I, while setError stores an error and clears the expression.
 * saveState and loadState handle the fields in one fixed order that both must keep.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class CalculationState extends CalculatorState2 {

	private CalculatorEntry editor;
	
	private Expression expression;
	
	private CalculatorError error;

	@Override
	public void copyFrom(CalculatorState2 state) {
		Check.check(state instanceof CalculationState);
		CalculationState calculationState = (CalculationState) state;
		super.copyFrom(state);
		// The editor object is shared with the source state, while the expression is duplicated
		// through copy(false).
		editor = calculationState.editor;
		expression = calculationState.expression != null ? calculationState.expression.copy(false) : null;
		error = calculationState.error;
	}
	
	@Override
	public void recordResult(Expression expression, NumberDisplayMode displayMode, NumberFSEMode fhase) {
		// Display and FSE modes are not kept here; the four-argument overload uses them only for
		// evaluation.
		this.expression = expression;
		this.error = CalculatorError.I;
	}

	@Override
	public void resetSettings() {
		super.resetSettings();
		storeResult(getNumberBase());
		expression = null;
		error = CalculatorError.I;
	}
	
	public void storeResult(NBase base) {
		Expression expression = new PlaceholderNode();
		editor.setExpression(expression);
		expression.activate();
		expression.selectLast();
		editor.setCommand(CalculatorCommand.TB);
	}

	@Override
	public void saveState(ObjectOutputStream stream) throws IOException {
		// loadState reads super, editor, expression and error name in this same order, so a change
		// here must be mirrored there.
		super.saveState(stream);
		editor.writeState(stream);
		Expression.writeNode(expression, stream);
		stream.writeUTF(error.name());
	}

	@Override
	public void loadState(ObjectInputStream stream, Version context) throws IOException, ClassNotFoundException {
		super.loadState(stream, context);
		editor.readState(stream, context);
		expression = Expression.readNode(stream, context);
		error = CalculatorError.valueOf(stream.readUTF());
	}

	@Override
	public void reset() {
		// Built before super.reset() so the editor exists if the base reset reaches resetSettings,
		// whose storeResult uses it.
		editor = new CalculatorEntry();
		super.reset();
	}
	
	public void recordResult(Expression expression, NBase base, NumberDisplayMode displayMode, NumberFSEMode fseMode) {
		// A null expression skips evaluation and is recorded as null; otherwise a processor built
		// from the engine's current parser and state evaluates it first.
		if (expression != null) {
			CalculatorEngine app = CalculatorEngine.getInstance();
			ExpressionProcessor ev = new ExpressionProcessor(app.getParser(), base, displayMode, fseMode, false, app.isResultValid(), app.isEditing(), FractionEditState.NONE, app.getState().getAngleMode(), ConstantMemory.getInstance().isTutorialShown());
			expression = ev.evaluate(expression);
		}
		recordResult(expression, displayMode, fseMode);
	}
	
	@Override 
	public CalculatorError getError() {
		return error;
	}

	@Override
	public void setError(CalculatorError e) {
		this.error = e;
		expression = null;
	}

	@Override
	public Expression getPendingValue() {
		return expression;
	}

	public CalculatorEntry getEditor() {
		return editor;
	}

	// The variables and memory entries, as the memory list removes them
	public java.util.List getItems() {
		return getEntries();
	}
}
