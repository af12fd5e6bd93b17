/*
 * Forwards list taps to the owning MenuListFragment by passing the tapped position to selectItem
 * as a decimal string; the row id argument is not used.
 */
package com.lib;

import android.view.View;
import android.widget.AdapterView;

public final class IndexClickListener implements AdapterView.OnItemClickListener {
    public final MenuListFragment listener;

    public IndexClickListener(MenuListFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.listener.selectItem(Integer.toString(position));
    }
}
