/*
 * Snaps a seek bar's progress to steps of 25. After each change it asks the owning CheckPanel to
 * refresh its zoom label.
 */
package com.lib;

import android.widget.SeekBar;

public final class SeekBarSnapListener implements SeekBar.OnSeekBarChangeListener {
    public final CheckPanel owner;

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public SeekBarSnapListener(CheckPanel owner) {
        this.owner = owner;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Snap the progress to the nearest multiple of 25
        int snapProgress = ((progress + 12) / 25) * 25;
        // Integer division rounds to the nearest step, with ties going up. Progress 12 gives
        // 24/25*25 = 0, and 13 gives 25/25*25 = 25. Only a value off a step is reset on the
        // panel's buttons seek bar.
        if (snapProgress != progress) {
            CheckPanel.getButtonsSeekBar(owner).setProgress(snapProgress);
        }
        // Runs on every change, whether it was snapped or not, so the label follows the current
        // value.
        CheckPanel.callUpdateZoomLabel(owner);
    }
}
