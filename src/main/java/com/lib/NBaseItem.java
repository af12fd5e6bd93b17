/*
 * Binds a KeypadView to one NBase. canExecute holds only while the state found for that keypad
 * uses this base, and execute invalidates each function key so that they redraw.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.model.NBase;

import java.util.List;

// Action bound to one number base; running it redraws the keypad's function keys.
public final class NBaseItem extends BaseAction {
    public final KeypadView cells;
    public final NBase base;

    public NBaseItem(KeypadView cellsView, KeyButtonView button, NBase nBase) {
        super(button);
        this.cells = cellsView;
        this.base = nBase;
    }

    @Override
    public void execute() {
        for (KeyButtonView key : (List<KeyButtonView>) KeypadView.getFunctionKeys(this.cells)) {
            key.invalidate();
        }
    }

    @Override
    public boolean canExecute() {
        return UiUtils.findStateFor(this.cells).getState().getNumberBase() == this.base;
    }
}
