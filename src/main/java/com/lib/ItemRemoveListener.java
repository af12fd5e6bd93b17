/*
 * Handles a click on a list row's remove control by deleting the item at the stored position from
 * the calculation state's item list, then having the owning view reload its items and refresh.
 */
package com.lib;

import android.view.View;

public final class ItemRemoveListener implements View.OnClickListener {

    public final MemoryListView2 owner;
    public final CalculationState itemList;
    public final int position;

    public ItemRemoveListener(final MemoryListView2 owner, final CalculationState itemList, final int position) {
        this.owner = owner;
        this.itemList = itemList;
        this.position = position;
    }

    @Override
    public void onClick(final View view) {
        itemList.getItems().remove(position);

        MemoryListView2.reloadItemsOf(owner);
        MemoryListView2.refreshOf(owner);
    }
}
