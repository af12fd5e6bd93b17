/*
 * Touch listener for a KeyButtonView. It picks the key's override command while editing and its
 * normal command otherwise, and ignores the touch when the key needs a check and that command is
 * disabled. On down, it gives feedback and marks the key long-pressed. On up, it runs the repeat
 * runnable once if the key is still marked and cancels any pending repeats.
 */
package com.lib;

import android.view.MotionEvent;
import android.view.View;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

public final class TouchHandler implements View.OnTouchListener {
    public final KeyButtonView owner;

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        final CalculatorEngine context = UiUtils
                .findStateFor(this.owner);
        final CalculatorState2 state = context.getState();
        final CalculatorCommand command = state.isEditing()
                ? this.owner.getOverrideCommand() : this.owner.getCommand();
        // A disabled command stops the touch before any feedback or invalidate, so the key shows
        // no press.
        if (this.owner.requiresCommandCheck() && !context.isCommandEnabled(command)) {
            return false;
        }
        // MotionEvent action 0 is ACTION_DOWN and 1 is ACTION_UP.
        if (motionEvent.getAction() == 0) {
            KeyButtonView.triggerFeedback(this.owner, state.isEditing());
            this.owner.setLongPressed(true);
        }
        if (motionEvent.getAction() == 1) {
            if (this.owner.isLongPressed()) {
                KeyButtonView.getRepeatRunnable(this.owner).run();
            }
            // Removing the callbacks and clearing the handler ensures no further repeats fire
            // after the finger lifts.
            if (KeyButtonView.getHandler(this.owner) != null) {
                KeyButtonView.getHandler(this.owner)
                        .removeCallbacks(KeyButtonView.getRepeatRunnable(this.owner));
                KeyButtonView.setHandler(this.owner, null);
            }
        }
        this.owner.invalidate();
        // Always returns false, so the view's own touch handling, such as its click listener,
        // still runs.
        return false;
    }

    public TouchHandler(final KeyButtonView owner) {
        this.owner = owner;
    }
}
