/*
 * Ties an action to one NumberFSEMode: it can run only while the panel's calculator state is in
 * that mode, and running it redraws the panel's number keys.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

import java.util.List;

public final class FseModeCondition extends BaseAction
{
    public final KeypadView panel;
    public final NumberFSEMode fseMode;
    
    @Override
    public boolean canExecute() {
        return UiUtils.findStateFor(this.panel).getFseMode() == this.fseMode;
    }
    
    @Override
    public void execute() {
        // Invalidating each number key makes it redraw against the current mode.
        final List<KeyButtonView> numButtons = (List<KeyButtonView>) KeypadView.getNumberKeys(this.panel);
        for (final KeyButtonView b : numButtons) {
            b.invalidate();
        }
    }
    
    public FseModeCondition(final KeypadView panel, final KeyButtonView target, final NumberFSEMode mode) {
        super(target);
        this.panel = panel;
        this.fseMode = mode;
    }
}
