/*
 * Forwards every checked change to ReviewHost.handleRadioChange for its host, without passing on
 * the view or the new checked value.
 */
package com.lib;

public final class HostEventAdapter extends CheckedChangeListener2 {
    public final ReviewHost host;

    public HostEventAdapter(ReviewHost host) {
        this.host = host;
    }

    @Override
    public void onCheckedChanged(CheckableItemView view, boolean checked) {
        ReviewHost.handleRadioChange(host);
    }
}
