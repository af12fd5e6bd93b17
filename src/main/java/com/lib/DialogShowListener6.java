/*
 * After the dialog is shown, sets the click handlers of its neutral (-3) and positive (-1) buttons
 * to ResultClickListener and KeyClickListener, each given this listener. This is done in onShow
 * because getButton returns the buttons by then.
 */
package com.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener6 implements DialogInterface.OnShowListener{
    public final Sharer owner;
    public final AlertDialog dialog;



    public DialogShowListener6(Sharer owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        this.dialog.getButton(-3).setOnClickListener(new ResultClickListener(this));
        this.dialog.getButton(-1).setOnClickListener(new KeyClickListener(this));
    }
}
