/*
 * Handles taps on result-list rows. While the owner's action mode is active, a tap toggles that
 * row's checked state; otherwise the position and view pass to the owner's handleItemClick.
 */
package com.lib;

import android.view.View;
import android.widget.AdapterView;

import com.calculator.fx570es.casiocalculator.view.resulthistory.ResultList$1;

public final class ResultItemClickListener implements AdapterView.OnItemClickListener {

	public final EmbeddedView owner;

	private ResultItemClickListener(EmbeddedView owner) {
		this.owner = owner;
	}

	/**
	 * The second argument is never read; this constructor only forwards the owner.
	 */
	public ResultItemClickListener(EmbeddedView owner, ResultList$1 unused) {
		this(owner);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (EmbeddedView.getActionMode(owner) != null) {
			EmbeddedView.toggleItemChecked(owner, position);
		} else {
			owner.handleItemClick(position, view);
		}
	}
}
