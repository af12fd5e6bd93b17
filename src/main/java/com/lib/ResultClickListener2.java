/*
 * Passes a row click on to the constants fragment by position; the clicked view and the row id are
 * not used.
 */
package com.lib;

import android.view.View;
import android.widget.AdapterView;

public final class ResultClickListener2 implements AdapterView.OnItemClickListener {
	public final ConstantsFragment host;

	public ResultClickListener2(ConstantsFragment fragment) {
		host = fragment;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position,
			long id) {
		host.selectItem(position);
	}
}
