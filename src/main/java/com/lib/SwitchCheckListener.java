/*
 * Calls LayoutSettingsDialog.refreshSummary on its owner for every checked-state change, whichever
 * way the switch moved.
 */
package com.lib;

import android.widget.CompoundButton;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final LayoutSettingsDialog owner;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        LayoutSettingsDialog.refreshSummary(this.owner);
    }

    public SwitchCheckListener(LayoutSettingsDialog owner) {
        this.owner = owner;
    }
}
