package com.lib;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {
    public final ConfirmationDialog owner;

    @Override
    public void onClick(final View view) {
        ConfirmationDialog.handleClick(this.owner);
    }

    private ClickHandler(final ConfirmationDialog owner) {
        this.owner = owner;
    }

    public ClickHandler(final ConfirmationDialog confirmationDialog, final EmptyHolder holder) {
        this(confirmationDialog);
    }
}
