package com.lib;

import android.view.View;
import android.widget.AdapterView;

/** Opens the conversion group of the clicked row of {@link ConversionsFragment}. */
public final class ConversionClickListener implements AdapterView.OnItemClickListener {
    public final ConversionsFragment fragment;

    public ConversionClickListener(ConversionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row position is passed on; the clicked view and row id are not used.
        this.fragment.showConversion(position);
    }
}
