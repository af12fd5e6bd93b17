/*
 * Click listener that, on any click of its view, passes the owner's modeDialog to
 * ReviewHost.handleCancel.
 */
package com.lib;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final DialogShowListener7 owner;

    public ActionClickListener(DialogShowListener7 listener) {
        owner = listener;
    }

    @Override
    public void onClick(View object) {
        ReviewHost.handleCancel(owner.modeDialog);
    }
}
