/*
 * On click, appends a line to the lifecycle log, then shares through the owner of the dialog
 * listener it was built with.
 */
package com.lib;

import android.view.View;

public final class ResultClickListener implements View.OnClickListener {
    public final DialogShowListener6 owner;

    @Override
    public void onClick(View view) {
        // Logging comes first, so the entry is written even if sharing then throws.
        LifecycleLogger.appendText(ClipboardUtils.decodeString(""));
        Sharer.share(owner.owner);
    }

    public ResultClickListener(DialogShowListener6 owner) {
        this.owner = owner;
    }
}
