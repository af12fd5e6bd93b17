/*
 * Base fragment for a detail pane. onCreate keeps the detail id from the arguments bundle, and
 * onCreateView puts the subclass's getTitle2 text into the host activity's action bar.
 */
package com.lib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calculator.fx570es.casiocalculator.view.MasterDetailActivity;

public abstract class DetailFragment2 extends Fragment {

	public static final String DETAIL_ID_KEY = "detailId";

	private String detailId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MasterDetailActivity) this.getActivity()).getSupportActionBar().setTitle(this.getTitle2());

		return null;
	}

	public abstract String getTitle2();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getArguments() != null) {
			this.detailId = this.getArguments().getString(DETAIL_ID_KEY);
		}
	}

	public String getDetailId() {
		return detailId;
	}
}
