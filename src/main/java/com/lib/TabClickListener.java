/*
 * On click, writes a log entry, then asks the owner's owner to select the tab its pager currently
 * shows, so the selection follows the visible page.
 */
package com.lib;

import android.view.View;

public final class TabClickListener implements View.OnClickListener {
    public final DialogShowListener3 owner;

    public TabClickListener(DialogShowListener3 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        LifecycleLogger.appendText(CalculatorException.decodeString(""));
        owner.owner.selectTab(owner.owner.pager.getCurrentItem());
    }
}
