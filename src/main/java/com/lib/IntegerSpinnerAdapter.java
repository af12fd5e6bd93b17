/*
 * Spinner adapter over an Integer array. Each row, closed or dropped down, is built as a new
 * TextView that shows a prefix, the label, a separator and the item value. The text is styled and
 * padded by 8 dp on every side.
 */
package com.lib;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class IntegerSpinnerAdapter extends ArrayAdapter {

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

	/**
	 * convertView is not reused, so each call makes a new TextView. label is read on every call,
	 * so changing it affects rows built later.
	 */
	public View buildView(int i, View view, ViewGroup viewgroup)
	{
		FragmentActivity activity = panel.getActivity();
		TextView textview = new TextView(activity);
		textview.setText(StringResources.format(new StringBuilder()
				.append(TouchState.decodeString(""))
				.append(label)
				.append(EventGroup.decodeText(""))
				.append(items[i].toString())
						.toString(), new Object[0]));
		textview.setTextAppearance(activity, 2131558779);
		int j = (int)UiUtils.dpToPx(8F);
		textview.setPadding(j, j, j, j);
		return textview;
	}

	private Integer items[];
	public final CheckPanel panel;
	public String label;

	public IntegerSpinnerAdapter(CheckPanel checkpanel, Context context, Integer aninteger[], String s)
	{
		// Passing the array to ArrayAdapter keeps its count and items in line with items.
		super(context, 0x1090008, aninteger);
		panel = checkpanel;
		items = aninteger;
		label = s;
	}
}
