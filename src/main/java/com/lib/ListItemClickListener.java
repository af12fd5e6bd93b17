/*
 * On each item click, the owning dialog and the clicked position are passed to the static
 * ResultOptionsDialog.executeEntryOf.
 */
package com.lib;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards item clicks to a {@link SelectionHandler}.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {

    public final ResultOptionsDialog owner;

    public ListItemClickListener(ResultOptionsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
        ResultOptionsDialog.executeEntryOf(owner, itemPosition);
    }
}
