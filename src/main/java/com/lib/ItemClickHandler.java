/*
 * Passes a clicked row's position to UnitListFragment.convertToUnit; the clicked view and the row
 * id are ignored.
 */
package com.lib;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final UnitListFragment target;

    public ItemClickHandler(UnitListFragment unitListFragment) {
        this.target = unitListFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.target.convertToUnit(position);
    }
}
