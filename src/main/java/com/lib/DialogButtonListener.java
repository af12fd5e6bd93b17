/*
 * Click handler that forwards the click to the dialog holder's own listener and only then
 * dismisses that holder's dialog.
 */
package com.lib;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final DialogShowListener5 dialog;

    @Override
    public void onClick(View view) {
        this.dialog.listener.onClick(view);
        this.dialog.dialog.dismiss();
    }

    public DialogButtonListener(DialogShowListener5 dialogShowListener5) {
        this.dialog = dialogShowListener5;
    }
}
