/*
 * After the AlertDialog is shown, sets its positive button to use ClickHandler and its negative
 * button to use ResultPanelClickListener, both built with the owning ResultPanel.
 */
package com.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener4 implements DialogInterface.OnShowListener {

    public final ResultPanel owner;
    private final android.app.AlertDialog dialog;

    public DialogShowListener4(ResultPanel fragment, android.app.AlertDialog alertdialog) {
        owner = fragment;
        dialog = alertdialog;
    }

    @Override
    public void onShow(DialogInterface dialoginterface) {
        // Button ids -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. The
        // buttons exist only once the dialog is shown, and setting a button's own click listener
        // skips the dialog's automatic dismiss on click.
        dialog.getButton(-1).setOnClickListener(new ClickHandler(owner, null));
        dialog.getButton(-2).setOnClickListener(new ResultPanelClickListener(owner, null));
    }
}
