package com.lib;

import android.view.View;

public final class ResetClickListener implements View.OnClickListener {
    public final MemoryListView2 owner;
    public final ModuleEntry result;

    @Override
    public void onClick(final View view) {
        this.result.setValue((Expression) null);
        MemoryListView2.refreshOf(this.owner);
    }

    public ResetClickListener(final MemoryListView2 owner, final ModuleEntry result) {
        this.owner = owner;
        this.result = result;
    }
}
