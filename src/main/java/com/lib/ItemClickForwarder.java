/*
 * On each list click, the clicked position is mapped through CheckPanel.lookupKey and the result
 * is passed to the target fragment's onItemSelected.
 */
package com.lib;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards list item clicks to a {@link CalculatorListFragment}.
 */
public final class ItemClickForwarder implements AdapterView.OnItemClickListener {

    public final CalculatorListFragment target;

    public ItemClickForwarder(CalculatorListFragment target) {
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        target.onItemSelected(CheckPanel.lookupKey(position));
    }
}
