/*
 * Fragment whose view is a ListView of EntryRegistry options, filled by OptionListAdapter, with no
 * divider height and with clicks handled by ItemClickListener. The static buildItemView gives the
 * adapter access to the fragment's inherited buildItemView.
 */
package com.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public final class OptionsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
	{
		// The base method is called, but the view it returns is discarded in favour of the list.
		super.onCreateView(layoutinflater, viewgroup, bundle);
		FragmentActivity activity = getActivity();
		ListView listview = new ListView(activity);
		listview.setAdapter(new OptionListAdapter(this, activity));
		listview.setDividerHeight(0);
		listview.setOnItemClickListener(new ItemClickListener(this));
		return listview;
	}

    public static View buildItemView(OptionsFragment optionsfragment, View view, int i, int j, boolean flag)
    {
        return optionsfragment.buildItemView(view, i, j, flag);
    }

	public static OptionsFragment newInstance()
	{
		return new OptionsFragment();
	}

	public OptionsFragment()
	{
	}
}
