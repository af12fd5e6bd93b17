/*
 * Lists the entries of EntryRegistry for an OptionsFragment. Each row is a new TextView holding
 * the entry's combined, formatted text, wrapped by the fragment's buildItemView, which also gets
 * the row position and the total count. Closed and dropdown rows are built the same way.
 */
package com.lib;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class OptionListAdapter extends ArrayAdapter {

	@Override
	public View getDropDownView(int i, View view, ViewGroup viewgroup)
	{
		return buildView(i, view, viewgroup);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup)
	{
		return buildView(i, view, viewgroup);
	}

	public View buildView(int position, View view, ViewGroup viewgroup)
	{
		FragmentActivity activity = owner.getActivity();
		TextView textview = new TextView(activity);
		textview.setText(StringResources.format(EntryRegistry.combine(((NamedText)getItem(position)).getText()), new Object[0]));
		textview.setTextAppearance(activity, 0x1030044);
		return OptionsFragment.buildItemView(owner, textview, position, getCount(), false);
	}

	public final OptionsFragment owner;

	public OptionListAdapter(OptionsFragment optionsfragment, Context context)
	{
		// The layout id is never inflated, because both view methods are overridden to build their
		// own views.
		super(context, android.R.layout.simple_selectable_list_item, EntryRegistry.getEntries());
		owner = optionsfragment;
	}
}
