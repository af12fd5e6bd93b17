package com.lib;

public abstract class CheckedChangeListener2 {
    public abstract void onValueChanged(ViewEvent viewEvent, boolean isChecked);
}
