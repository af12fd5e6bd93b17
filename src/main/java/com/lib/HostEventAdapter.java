package com.lib;

public final class HostEventAdapter extends CheckedChangeListener2 {
    public final CalculatorModeDialog host;

    public HostEventAdapter(CalculatorModeDialog host) {
        this.host = host;
    }

    @Override
    public void onEvent(CheckableItemView view, boolean checked) {
        CalculatorModeDialog.handleRadioChange(host);
    }
}
