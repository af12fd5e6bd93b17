/*
 * Forwards each view click to CrashReportDialog.onCommand, passing the host of the
 * DialogShowListener this listener was built with.
 */
package com.lib;

import android.view.View;

public final class ButtonClickListener
implements View.OnClickListener {
    public final DialogShowListener owner;

    public ButtonClickListener(DialogShowListener dialogShowListener) {
        this.owner = dialogShowListener;
    }

    @Override
    public void onClick(View view) {
        CrashReportDialog.onCommand(this.owner.host);
    }
}
