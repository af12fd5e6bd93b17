/*
 * Action bound to one trigonometric angle mode. It can execute only while the calculator state's
 * angle mode equals that mode, and executing it just redraws every function key of the owning
 * keypad.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.util.List;

public final class TrigModeItem extends BaseAction {
    public final KeypadView owner;
    public final TrigonometricMode mode;

    @Override
    public void execute() {
        for (KeyButtonView key : (List<KeyButtonView>) KeypadView.getFunctionKeys(this.owner)) {
            key.invalidate();
        }
    }

    @Override
    public boolean canExecute() {
        CalculatorState2 state = UiUtils.findStateFor(this.owner).getState();
        return state.getAngleMode() == this.mode;
    }

    public TrigModeItem(KeypadView owner, KeyButtonView parent, TrigonometricMode mode) {
        super(parent);
        this.owner = owner;
        this.mode = mode;
    }
}
