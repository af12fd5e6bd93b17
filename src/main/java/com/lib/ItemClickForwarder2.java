/*
 * Passes the position of a clicked list row to showItem of the result history fragment; the row
 * view and its id are ignored.
 */
package com.lib;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickForwarder2 implements AdapterView.OnItemClickListener {
    public final ResultHistoryFragment target;

    public ItemClickForwarder2(ResultHistoryFragment target) {
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        target.showItem(position);
    }
}
