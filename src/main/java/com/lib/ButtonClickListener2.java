/*
 * Click listener that ignores the clicked view and passes the host of its AlertDialogListener to
 * LayoutSettingsDialog.requestClose.
 */
package com.lib;

import android.view.View;

public final class ButtonClickListener2 implements View.OnClickListener {

    public final AlertDialogListener target;

    public ButtonClickListener2(AlertDialogListener alertdialoglistener) {
        target = alertdialoglistener;
    }

    @Override
    public void onClick(View view) {
        LayoutSettingsDialog.requestClose(target.host);
    }
}
