/*
 * Carries out one key press and its auto-repeat. run picks the key's command, executes it on the
 * engine found for the key, and then runs the key's touch action if it has one. While the key is
 * still down, it gives feedback, counts the repeat and posts the key's repeat runnable again, so
 * holding a key repeats the command.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

public final class CommandRunnable implements Runnable {
    public final KeyButtonView host;

    @Override
    public void run() {
        final CalculatorEngine engine = UiUtils.findStateFor(host);

        CalculatorCommand command;
        // While the engine is editing, the key's override command is used instead of its normal
        // command.
        if (engine.getState().isEditing()) {
            command = host.getOverrideCommand();
        } else {
            command = host.getCommand();
        }

        host.setLongPressed(false);
        SystemInfo.startTimer();
        if (command != CalculatorCommand.lB && command != CalculatorCommand.d && command != CalculatorCommand.Ta) {
            CalculatorCommand fallbackCommand = CalculatorCommand.u;
        }

        engine.executeCommand(command);

        if (KeyButtonView.getTouchAction(host) != null)
            KeyButtonView.getTouchAction(host).execute();

        // Repeats only while the key is held and it has a handler to post on.
        if (KeyButtonView.getKeyState(host).isDown() && KeyButtonView.getHandler(host) != null) {
            KeyButtonView.triggerFeedback(host, false);
            KeyButtonView.incrementRepeatCount(host);
            // Repeat delay in milliseconds is 100 for the first ten repeats and 50 after that. For
            // example, at repeat count 11 the delay is 50, and at 16 it is still 50.
            int delay = 100;
            if (KeyButtonView.getRepeatCount(host) > 15) {
                delay = 50;
            } else if (KeyButtonView.getRepeatCount(host) > 10) {
                delay = 50;
            }

            KeyButtonView.getHandler(host).postDelayed(KeyButtonView.getRepeatRunnable(host), delay);
        }
    }

    public CommandRunnable(KeyButtonView key) {
        host = key;
    }
}
