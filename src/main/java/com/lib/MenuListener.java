/*
 * Keeps the variable index and name across re-creation through the saved-state bundle. On confirm
 * it writes the accepted value into the engine state under the engine lock, then saves the state.
 * Menu entries 3 and 4 fill the editor with a copy of the chosen value, or with a placeholder when
 * there is none.
 */
package com.lib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The value edit fragment of VariableEditActivity: edits the value of the variable at
 * {@code variableIndex} (-1: a new variable) and, once the value is accepted, stores it in the
 * calculator's variables. It also answers the menu of a {@link MenuView}: take the calculator's
 * current input (3) or its current result (4) as the value.
 */
public final class MenuListener extends ValueEditFragment {
    public static final String VARIABLE_INDEX_KEY = "ved.variableIndex";
    public static final String VARIABLE_NAME_KEY = "ved.variableName";

    /**
     * -1 means the value goes into a new variable rather than an existing one.
     */
    private int variableIndex = -1;
    private String variableName;

    public static MenuListener newInstance() {
        return new MenuListener();
    }

    public void setVariableIndex(int variableIndex) {
        this.variableIndex = variableIndex;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Values set through the setters are replaced only when a saved state exists.
        if (bundle != null) {
            this.variableIndex = bundle.getInt(VARIABLE_INDEX_KEY, -1);
            this.variableName = bundle.getString(VARIABLE_NAME_KEY);
        }
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(VARIABLE_INDEX_KEY, this.variableIndex);
        bundle.putString(VARIABLE_NAME_KEY, this.variableName);
    }

    // Accepts the value as the value edit does, then stores it in the variable
    @Override
    public boolean confirmValue() {
        // Nothing is stored unless the base class accepts the value.
        if (!super.confirmValue()) {
            return false;
        }
        Expression value = getValue();
        CalculatorEngine engine = CalculatorEngine.getInstance();
        // The state is read and changed under the engine lock; saving happens after the lock is
        // released.
        synchronized (CalculatorEngine.LOCK) {
            CalculatorState2 state = engine.getState();
            if (this.variableIndex == -1) {
                // A new variable is created only for a non-null value, under the next free name,
                // while an existing one can be set to null.
                if (value != null) {
                    state.putEntry(state.nextFreeEntryName(), value.copy(false));
                }
            } else {
                // A copy is stored rather than the editor's own expression.
                state.getEntry(this.variableIndex).setValue(value == null ? null : value.copy(false));
            }
        }
        engine.saveState(true);
        return true;
    }

    /**
     * Entry 3 shows only while the state is a calculation whose current editor expression is
     * assignable. Entry 4 shows only when there is no error and a pending value exists. Other ids
     * never show.
     */
    public boolean shouldShow(int id, int filter) {
        CalculatorState2 state = CalculatorEngine.getInstance().getState();
        switch (id) {
            case 3:
                return state instanceof CalculationState
                        && CommandFactory.isAssignable(((CalculationState) state).getEditor().getCurrent());
            case 4:
                return !state.hasError() && state.getPendingValue() != null;
            default:
                return false;
        }
    }

    public void onSelect(int id) {
        CalculatorEngine engine = CalculatorEngine.getInstance();
        Expression value;
        synchronized (CalculatorEngine.LOCK) {
            CalculatorState2 state = engine.getState();
            if (id == 3) {
                value = ((CalculationState) state).getEditor().getCurrent();
            } else if (id == 4) {
                // The pending value is evaluated with fraction output off and without the simplify
                // step.
                ExpressionProcessor processor = new ExpressionProcessor(engine);
                processor.setUseFraction(false);
                value = processor.evaluateWithoutSimplify(state.getPendingValue());
            } else {
                return;
            }
        }
        // A placeholder counts as no value; the controller then gets a new placeholder, and
        // otherwise a copy of the value.
        if (value instanceof PlaceholderNode) {
            value = null;
        }
        getController().storeValue(value == null ? new PlaceholderNode() : value.copy(false), true);
    }
}
