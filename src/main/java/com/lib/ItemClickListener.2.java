package com.lib;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
	public final ConstantsFragment host;

	public ItemClickListener(ConstantsFragment fragment) {
		host = fragment;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position,
			long id) {
		host.selectItem(position);
	}
}
