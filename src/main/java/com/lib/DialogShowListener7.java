/*
 * Once the AlertDialog is shown and its buttons exist, replaces the click handlers of its positive
 * (-1) and negative (-2) buttons with listeners that receive this object.
 */
package com.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener7 implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final ReviewHost modeDialog;

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        this.dialog.getButton(-1).setOnClickListener(new OwnerClickListener(this));
        this.dialog.getButton(-2).setOnClickListener(new ActionClickListener(this));
    }

    public DialogShowListener7(ReviewHost calculatorModeDialog, AlertDialog alertDialog) {
        this.modeDialog = calculatorModeDialog;
        this.dialog = alertDialog;
    }
}
