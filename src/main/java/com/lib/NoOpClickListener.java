/*
 * A dialog click listener whose onClick ignores the dialog and the button index and does nothing.
 */
package com.lib;

import android.content.DialogInterface;

public final class NoOpClickListener
implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
    }
}
