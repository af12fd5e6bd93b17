/*
 * Keeps two controls exclusive: when the watched button becomes checked, the owner's expression
 * radio is unchecked.
 */
package com.lib;

import android.widget.CompoundButton;

public final class ExclusiveCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckPanel owner;

    public ExclusiveCheckListener(CheckPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking does nothing here, so both controls can end up unchecked at once.
        if (isChecked) {
            CheckPanel.getExpressionRadio(owner).setChecked(false);
        }
    }
}
