/*
 * Dialog button listener that, whichever button was pressed, logs a decoded message through
 * LifecycleLogger and then dismisses the owning ThemeChooserDialog.
 */
package com.lib;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final ThemeChooserDialog owner;

    public DialogClickListener(ThemeChooserDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String message = EventGroup.decodeText("");
        LifecycleLogger.appendText(message);
        owner.dismiss();
    }
}
