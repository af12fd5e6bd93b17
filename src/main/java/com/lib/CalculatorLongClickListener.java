/*
 * Handles a long press on a calculator key. Repeatable keys start auto-repeat through a new
 * Handler; other keys give feedback and run their override command on the calculator engine.
 */
package com.lib;

import android.os.Handler;
import android.view.View;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

public final class CalculatorLongClickListener implements View.OnLongClickListener
{
    public final KeyButtonView target;
    
    @Override
    public boolean onLongClick(final View v) {
        // Recorded before the branch, so both paths report the key's command.
        CrashReportDialog.onCommand(this.target.getCommand());
        // Repeatable keys start auto-repeat; other keys run their long-press command.
        if (KeyButtonView.getKeyState(this.target).isRepeatable()) {
            final KeyButtonView target = this.target;
            // A no-argument Handler binds to the calling thread's Looper, so the repeat runnable
            // runs later on that same thread.
            KeyButtonView.setKeyHandler(target, new Handler());
            KeyButtonView.getKeyHandler(target).post(KeyButtonView.getRepeatRunnable(target));
            // Reset after post but before the runnable can run, since the runnable is queued on
            // this thread.
            KeyButtonView.setRepeatCount(this.target, 0);
        }
        else {
            KeyButtonView.triggerFeedback(this.target, true);
            final CalculatorEngine instance = UiUtils.findStateFor(this.target);
            final CalculatorCommand cmd = this.target.getOverrideCommand();
            // Null and NONE both mean there is nothing to run.
            if (cmd != null && cmd != CalculatorCommand.NONE) {
                SystemInfo.startTimer();
                instance.executeCommand(cmd);
            }
            this.target.setLongPressed(false);
            this.target.invalidate();
        }
        // Returning true consumes the long click, so no ordinary click follows it.
        return true;
    }
    
    public CalculatorLongClickListener(final KeyButtonView target) {
        this.target = target;
    }
}
