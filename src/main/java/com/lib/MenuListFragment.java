/*
 * A fragment whose view is a list built in code and filled by MenuAdapter; item clicks go to an
 * IndexClickListener that holds this fragment.
 */
package com.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public final class MenuListFragment extends BaseFragment
{

	// lets the adapter use the fragment's list item wrapper
	public static View wrapItemView(MenuListFragment fragment, View view, int index, int count, boolean flag)
	{
		return fragment.wrapListItem(view, index, count, flag);
	}

	public static MenuListFragment newInstance()
	{
		return new MenuListFragment();
	}

	public MenuListFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
	{
		// The parent's returned view is not used; the list created here becomes the fragment's
		// view, and a divider height of 0 hides the dividers.
		super.onCreateView(layoutinflater, viewgroup, bundle);
		FragmentActivity activity = getActivity();
		ListView listview = new ListView(activity);
		listview.setAdapter(new MenuAdapter(this, activity));
		listview.setDividerHeight(0);
		listview.setOnItemClickListener(new IndexClickListener(this));
		return listview;
	}
	
}
