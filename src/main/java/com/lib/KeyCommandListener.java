package com.lib;

import android.view.KeyEvent;
import android.view.View;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

/**
 * Maps key events through {@link CommandTable#lookup} to a
 * {@link CalculatorCommand} and executes it on the engine.
 *
 * <p>Only {@link KeyEvent#ACTION_DOWN} events are processed.</p>
 */
public final class KeyCommandListener implements View.OnKeyListener {

    public final CalcView calculatorView;

    public KeyCommandListener(CalcView view) {
        this.calculatorView = view;
    }

    /**
     * Looks up the command for the key with the engine's current number base
     * and executes it.
     *
     * @param v       the view receiving the event
     * @param keyCode the key code
     * @param event   the raw {@link KeyEvent}
     * @return {@code true} if a command was found and executed, {@code false}
     * otherwise
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            CalculatorEngine engine = CalculatorEngine.getInstance();
            CalculatorCommand command = CommandTable.lookup(
                    keyCode, (char) event.getUnicodeChar(), event.getModifiers(), engine.getBase());
            if (command != CalculatorCommand.NONE) {
                engine.executeCommand(command);
                return true;
            }
        }
        return false;
    }
}
