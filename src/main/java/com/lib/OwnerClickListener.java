/*
 * Forwards each click to ReviewHost.handleConfirm with the owner's modeDialog, whichever view was
 * clicked.
 */
package com.lib;

import android.view.View;

public final class OwnerClickListener implements View.OnClickListener {

    public final DialogShowListener7 owner;

    public OwnerClickListener(DialogShowListener7 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ReviewHost.handleConfirm(owner.modeDialog);
    }
}
