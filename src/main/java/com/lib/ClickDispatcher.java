/*
 * Click listener that ignores the clicked view and calls dispatchKey(98, -1) on the panel of the
 * adapter it was built with.
 */
package com.lib;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final ItemListAdapter adapter;

    public ClickDispatcher(ItemListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.panel.dispatchKey(98, -1);
    }
}
