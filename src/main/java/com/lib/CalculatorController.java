package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;

/**
 *
 * Calculator engine that reports its changes to an optional listener.
 */
public final class CalculatorController extends FxCalculatorEngine {


	/** Optional listener receiving engine status. */
	public Navigable listener2;


	/**
	 *
	 * Initializes the calculator baseline state.
	 */
	public CalculatorController() {
		handleEquals();
	}


	/** {@inheritDoc} */
	@Override
	public void onInit() {
		Assertions.unsupported();
	}


	/** {@inheritDoc} */
	@Override
	public void storeMemory( int index ) {
		Assertions.unsupported();
	}


	/** {@inheritDoc} */
	@Override
	public void cycleAngleMode() {
		Assertions.unsupported();
	}


	/** {@inheritDoc} */
	@Override
	public void setAngleMode( TrigonometricMode mode ) {
		Assertions.unsupported();
	}

	
	/** {@inheritDoc} */
	@Override
	public void notifyNumberFormat() {
		if ( listener2 != null && ((CalculationState) state).getDisplayMode() != NumberDisplayMode.DEG_MIN_SEC )
			listener2.previous();
	}


	/**
	 *
	 * Switches editing on or off, creating a value to edit when none is current.
	 *
	 * @param edit Whether editing is active.
	 */
	public void setEditing( boolean edit ) {
		if ( edit && currentNode() == null ) {
			Expression expression = createValue();
			setCurrent( expression );
			expression.selectLast();
		}

		if ( listener2 != null )
			listener2.setActive( edit );
	}


	/** {@inheritDoc} */
	@Override
	public void onUpdate() {
		((CalculationState) state).storeResult( getBase() );
		updateCommandStates();
		refresh();
	}


	/** {@inheritDoc} */
	@Override
	public void onReset() {
		Assertions.unsupported();
	}


	/** {@inheritDoc} */
	@Override
	public void recallLastAnswer() {
		beginAction();
		Expression expression = CalculatorEngine.getInstance().getState().getAnswer();
		showResult( expression == null ? CommandFactory.fromDecimal( BigDecimal.ZERO ) : expression.copy( false ), null, null, false, false );
	}


	/** {@inheritDoc} */
	@Override
	public void commitEditor() {
		Assertions.unsupported();
	}


	/** {@inheritDoc} */
	@Override
	public void setFormat( NumberDisplayMode displayMode, NumberFSEMode fse ) {
		Assertions.unsupported();
	}


	/** {@inheritDoc} */
	@Override
	public void onCommandPending( CalculatorCommand command ) {
		super.onCommandPending( command );
		if ( listener2 != null )
			listener2.next();
	}

	
	/**
	 *
	 * Adds an expression to the editor and optionally selects it.
	 *
	 * @param expression Expression to add.
	 * @param selectNew Whether the expression becomes current.
	 */
	public void storeValue( Expression expression, boolean selectNew ) {
		((CalculationState) state).getEditor().setExpression( expression );
		if ( selectNew ) {
			setCurrent( expression );
			expression.selectLast();
		}
		if ( listener2 != null )
			listener2.next();
	}


	/** {@inheritDoc} */
	@Override
	public void appendExpression( Expression expression, boolean select ) {
		super.appendExpression( expression, select );
		if ( listener2 != null )
			listener2.next();
	}


	/** {@inheritDoc} */
	@Override
	public void showResult( Expression expression, NumberDisplayMode format, NumberFSEMode target, boolean append, boolean select ) {
		super.showResult( expression, format, target, append, select );
		if ( listener2 != null )
			listener2.next();
	}


	/** {@inheritDoc} */
	@Override
	public void runCommand( CalculatorCommand command ) {
		super.runCommand( command );
		if ( listener2 != null )
			listener2.start();
	}


	/**
	 *
	 * Synchronizes the engine state.
	 */
	public void handleEquals() {
		updateCommandStates();
	}


	/** {@inheritDoc} */
	@Override
	public void refresh() {
		updateCommandStates();
	}


	/** {@inheritDoc} */
	@Override
	public Expression getCurrentExpression() {
		Assertions.unsupported();
		return null;
	}


	/** {@inheritDoc} */
	@Override
	public Expression getCurrentValue() {
		Assertions.unsupported();
		return null;
	}


	/** {@inheritDoc} */
	@Override
	public Expression getLastValue() {
		Assertions.unsupported();
		return null;
	}


	/**
	 *
	 * Creates a new expression in the editor.
	 *
	 * @return The new expression.
	 */
	public Expression createValue() {
		return ((CalculationState) state).getEditor().getExpression();
	}


	/** {@inheritDoc} */
	@Override
	public void applyNegation() {
		Assertions.unsupported();
	}


	/** {@inheritDoc} */
	@Override
	public void applyBinaryOp() {
		Assertions.unsupported();
	}


	/** {@inheritDoc} */
	@Override
	public CalculationTask getEditor() {
		Assertions.unsupported();
		return null;
	}


	/** {@inheritDoc} */
	@Override
	public void handleShift1() {
		Assertions.unsupported();
	}


	/** {@inheritDoc} */
	@Override
	public void handleShift2() {
		if ( listener2 != null )
			listener2.stop();
		((CalculationState) state).setEditing( false );
	}


	/** {@inheritDoc} */
	@Override
	public void loadHistoryEntry() {
		if ( listener2 != null )
			listener2.pause();
		((CalculationState) state).setEditing( false );
	}


	/** {@inheritDoc} */
	@Override
	public void applyPendingOp() {
		Assertions.unsupported();
	}


	/** {@inheritDoc} */
	@Override
	public boolean isCommandEnabled( CalculatorCommand command ) {
		return listener2 != null && !listener2.isReady() ? false : super.isCommandEnabled( command );
	}


	/** {@inheritDoc} */
	@Override
	public boolean isRoot() {
		return false;
	}


	/** {@inheritDoc} */
	@Override
	public void goBack() {
		Assertions.unsupported();
	}


	/** {@inheritDoc} */
	@Override
	public TextTableB getMemoryRecord() {
		Assertions.unsupported();
		return null;
	}


	/** {@inheritDoc} */
	@Override
	public void cycleAngle() {
		if ( listener2 != null )
			listener2.refresh();
	}

	
	/**
	 *
	 * Returns {@code listener2}.
	 *
	 * @return listener2 requested value.
	 */
	public Navigable getListener2() {
		return listener2;
	}


	/**
	 *
	 * Sets {@code listener2}.
	 *
	 * @param listener2 Parameter {@code listener2}.
	 */
	public void setListener( Navigable listener2 ) {
		this.listener2 = listener2;
		updateCommandStates();
	}


}
