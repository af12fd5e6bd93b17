/*
 * On any click, asks the adapter's panel to select row 99 with -1 as the second argument, ignoring
 * which view was clicked.
 */
package com.lib;

import android.view.View;

public final class HostClickListener implements View.OnClickListener {
    public final ItemListAdapter host;

    public HostClickListener(ItemListAdapter host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.panel.selectRow(99, -1);
    }
}
