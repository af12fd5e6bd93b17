/*
 * List item listener that asks the owning OptionsFragment to open the text of the registry entry
 * at the clicked position.
 */
package com.lib;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final OptionsFragment owner;

    public ItemClickListener(OptionsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemClick(AdapterView object, View view, int i, long l) {
        // The position must index EntryRegistry.getEntries(), and that entry must be a NamedText.
        NamedText entry = (NamedText) EntryRegistry.getEntries().get(i);
        owner.openEntry(entry.getText());
    }
}
