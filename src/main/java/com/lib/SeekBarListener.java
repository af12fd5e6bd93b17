/*
 * Seek bar listener that acts only when the user lets go: it saves the panel's buttons through
 * CheckPanel, then plays a non-silent sound if tips are enabled. Progress changes during the drag
 * are ignored, so saving happens once per drag.
 */
package com.lib;

import android.app.Activity;
import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final CheckPanel owner;
    public final Activity activity;

    public SeekBarListener(CheckPanel panel, Activity activity) {
        owner = panel;
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar object, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar object) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar object) {
        CheckPanel.callSaveButtons(owner);
        ConstantMemory calcSettings = CheckPanel.getSettings(owner);
        boolean tipsEnabled = calcSettings.isTipsEnabled();
        if (tipsEnabled) {
            StateFileStorage.playSound(activity, false);
        }
    }
}
