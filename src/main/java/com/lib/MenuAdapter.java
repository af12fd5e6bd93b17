/*
 * Adapts the ConstantCatalog groups to a list with an extra header row at position 0. Both list
 * and dropdown requests go through buildItemView. It makes a text view for the row and passes it
 * to the owning MenuListFragment's wrapper, together with the position, the total count and
 * whether the row is the header.
 */
package com.lib;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.appcompat.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class MenuAdapter extends ArrayAdapter
{

   public final MenuListFragment owner;

	public MenuAdapter(MenuListFragment menulistfragment0, Context context)
	{
		super(context, android.R.layout.simple_selectable_list_item, ConstantCatalog.groups);
		owner = menulistfragment0;
	}

	public View buildItemView(int index, View view, ViewGroup viewgroup)
	{
		FragmentActivity activity = owner.getActivity();
		boolean flag = false;
		String s;	       
		 // Row 0 shows a formatted string; row n shows group n-1, which matches the extra row
		 // counted in getCount.
		 if(index == 0)
		            s = StringResources.format(TextTableB.xorDecode(""),new Object[] {});
	       else
	            s = ((ConstantGroup)getItem(index - 1)).getTitle();
		TextView textview = new TextView(activity);
		textview.setText(s);
		textview.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		
		View obj;
		if(index == 0)
		{
			RelativeLayout relativelayout = new RelativeLayout(activity);
			// -2 is WRAP_CONTENT. Rules 15, 9 and 0 center the title vertically, pin it to the
			// parent's left edge and keep it left of the view with id 0x7f080028, which is the
			// icon view created below.
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(-2, -2);
			layoutparams.addRule(15);
			layoutparams.addRule(9);
			layoutparams.addRule(0, 0x7f080028);
			relativelayout.addView(textview, layoutparams);
			TextView obj3 = new TextView(activity);
			// This id must match the id in the LEFT_OF rule above, or the title would not be
			// placed beside the icon.
			obj3.setId(0x7f080028);
			obj3.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.tooltip_frame_dark, 0);
			obj3.setPadding(0, 0, 0, 0);
			// Rules 15 and 11 center the icon vertically at the parent's right edge.
			layoutparams = new RelativeLayout.LayoutParams(-2, -2);
			layoutparams.addRule(15);
			layoutparams.addRule(11);
			relativelayout.addView(obj3, layoutparams);
			obj = relativelayout;
		}
		else
		{
			obj = textview;
		}
		flag = false;
		if(index == 0)
		{
			flag = true;
		}
		return MenuListFragment.wrapItemView(owner, obj, index, getCount(), flag);
	}

   @Override
   public int getCount()
   {
	// One more than the number of groups, to make room for the header row.
	return ConstantCatalog.groups.size() + 1;
   }

   @Override
   public View getDropDownView(int index, View view, ViewGroup viewgroup)
   {
	return buildItemView(index, view, viewgroup);
   }

   @Override
   public View getView(int index, View view, ViewGroup viewgroup)
   {
	return buildItemView(index, view, viewgroup);
   }

}
