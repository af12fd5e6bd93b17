/*
 * On a click, sets the bound entry's value to null and then asks MemoryListView2 to refresh the
 * owning list, so the refresh already sees the cleared entry.
 */
package com.lib;

import android.view.View;

public final class ResetClickListener implements View.OnClickListener {
    public final MemoryListView2 owner;
    public final SerializableEntry result;

    @Override
    public void onClick(final View view) {
        this.result.setValue((Expression) null);
        MemoryListView2.refreshOf(this.owner);
    }

    public ResetClickListener(final MemoryListView2 owner, final SerializableEntry result) {
        this.owner = owner;
        this.result = result;
    }
}
