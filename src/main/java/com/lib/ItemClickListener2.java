package com.lib;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click handler that passes the clicked position to
 * {@link ConversionsFragment#showConversion(int)}.
 */
public final class ItemClickListener2 implements AdapterView.OnItemClickListener {

    public final ConversionsFragment callback;

    public ItemClickListener2(ConversionsFragment callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.callback.showConversion(position);
    }
}
