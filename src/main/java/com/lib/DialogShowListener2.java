/*
 * Once its dialog is shown, attaches an OwnerClickListener2 to that dialog's neutral button.
 */
package com.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final DialogOwner owner;
    public final AlertDialog dialog;

    public DialogShowListener2(DialogOwner owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // -3 is DialogInterface.BUTTON_NEUTRAL; getButton only returns a button after the dialog
        // is shown, which is why this runs in onShow and uses the stored dialog.
        this.dialog.getButton(-3).setOnClickListener(new OwnerClickListener2(this));
    }
}
