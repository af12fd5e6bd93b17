/*
 * Forwards each click to ResultPanel.onPositiveClick with the panel given at construction, so that
 * panel's positive action can be attached to any view as a click listener.
 */
package com.lib;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {
    public final ResultPanel owner;

    @Override
    public void onClick(final View view) {
        ResultPanel.onPositiveClick(this.owner);
    }

    private ClickHandler(final ResultPanel owner) {
        this.owner = owner;
    }

    public ClickHandler(final ResultPanel confirmationDialog, final EmptyHolder holder) {
        this(confirmationDialog);
    }
}
