/*
 * Keeps two choices mutually exclusive: when the watched button becomes checked, it unchecks the
 * owner's format radio button, and unchecking does nothing.
 */
package com.lib;

import android.widget.CompoundButton;
import android.widget.RadioButton;

public final class ExclusiveCheckListener2
        implements CompoundButton.OnCheckedChangeListener {
    public final CheckPanel owner;

    public ExclusiveCheckListener2(CheckPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton _view, boolean _isChecked) {
        if (_isChecked) {
            RadioButton partner = CheckPanel.getFormatRadio(owner);
            partner.setChecked(false);
        }
    }
}
