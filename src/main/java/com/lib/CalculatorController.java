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
	public void toggleAngleMode() {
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
		if ( listener2 != null && ((CalculationState) state).getDisplayMode() != NumberDisplayMode.E )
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
			ExpressionNode expression = createValue();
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
		syncState();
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
		syncEditor();
		ExpressionNode expression = AppContext.getInstance().getState().getListener();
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
	public void storeValue( ExpressionNode expression, boolean selectNew ) {
		((CalculationState) state).getEditor().addNode( expression );
		if ( selectNew ) {
			setCurrent( expression );
			expression.selectLast();
		}
		if ( listener2 != null )
			listener2.next();
	}


	/** {@inheritDoc} */
	@Override
	public void setExpression( ExpressionNode expression, boolean select ) {
		super.setExpression( expression, select );
		if ( listener2 != null )
			listener2.next();
	}


	/** {@inheritDoc} */
	@Override
	public void showResult( ExpressionNode expression, NumberDisplayMode format, NumberFSEMode target, boolean append, boolean select ) {
		super.showResult( expression, format, target, append, select );
		if ( listener2 != null )
			listener2.next();
	}


	/** {@inheritDoc} */
	@Override
	public void onCommandShown( CalculatorCommand command ) {
		super.onCommandShown( command );
		if ( listener2 != null )
			listener2.start();
	}


	/**
	 *
	 * Synchronizes the engine state.
	 */
	public void handleEquals() {
		syncState();
	}


	/** {@inheritDoc} */
	@Override
	public void refresh() {
		updateDisplay();
	}


	/** {@inheritDoc} */
	@Override
	public ExpressionNode getCurrentExpression() {
		Assertions.unsupported();
		return null;
	}


	/** {@inheritDoc} */
	@Override
	public ExpressionNode getCurrentValue() {
		Assertions.unsupported();
		return null;
	}


	/** {@inheritDoc} */
	@Override
	public ExpressionNode getLastValue() {
		Assertions.unsupported();
		return null;
	}


	/**
	 *
	 * Creates a new expression in the editor.
	 *
	 * @return The new expression.
	 */
	public ExpressionNode createValue() {
		return ((CalculationState) state).getEditor().newNode();
	}


	/** {@inheritDoc} */
	@Override
	public void applyNegation() {
		Assertions.unsupported();
	}


	/** {@inheritDoc} */
	@Override
	public void applyBinaryOop() {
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
	public void resetState() {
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
	public CalcSettings getMemoryRecord() {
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
		syncState();
	}


}
