/*
 * Hooks the dialog's positive button once the dialog is shown, so its clicks go to a
 * TabClickListener that holds this listener.
 */
package com.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener3 implements DialogInterface.OnShowListener {

    public final ThemeChooserDialog owner;
    public final AlertDialog dialog;

    public DialogShowListener3(ThemeChooserDialog owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Button -1 is DialogInterface.BUTTON_POSITIVE, and getButton returns it only after the
        // dialog is shown.
        this.dialog.getButton(-1).setOnClickListener(new TabClickListener(this));
    }
}
