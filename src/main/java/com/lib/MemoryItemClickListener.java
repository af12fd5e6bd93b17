/*
 * Routes a tap on a memory list row to the fragment. In STORE mode the row is selected for
 * storing, and in any other mode its value is returned. Either way the hosting activity is then
 * finished, so the fragment's context must be an Activity.
 */
package com.lib;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.calculator.fx570es.casiocalculator.view.memory.MemoryFragment$Mode;

public final class MemoryItemClickListener implements AdapterView.OnItemClickListener {
    public final MemoryListView memoryFragment;

    @Override
    public void onItemClick(final AdapterView list, final View view, final int position, final long id) {
        // Logs through LifecycleLogger before acting on the row.
        LifecycleLogger.appendText(XorStrings.xorDecode(""));
        if (MemoryListView.getMode(this.memoryFragment) == MemoryFragment$Mode.STORE) {
            this.memoryFragment.handleItemSelect(position);
        }
        else {
            this.memoryFragment.returnItemResult(position);
        }
        ((Activity)this.memoryFragment.getContext()).finish();
    }

    public MemoryItemClickListener(final MemoryListView fragment) {
        this.memoryFragment = fragment;
    }
}
