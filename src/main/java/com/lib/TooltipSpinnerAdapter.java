/*
 * Spinner adapter over UnitRegistry.categories that adds one extra row in front. Position 0 shows
 * a formatted label with a tooltip icon on its right, and each later position shows the name of
 * the category one index earlier. getView and getDropDownView both use createItemView, which
 * builds fresh views on every call and ignores convertView.
 */
package com.lib;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.appcompat.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class TooltipSpinnerAdapter extends ArrayAdapter {
    public final ConversionsFragment host;

    public TooltipSpinnerAdapter(ConversionsFragment host, Context context) {
        super(context, android.R.layout.simple_selectable_list_item, UnitRegistry.categories);
        this.host = host;
    }

    @Override
    public int getCount() {
        // One more than the list size, for the leading row: with 3 categories the spinner shows 4
        // rows, positions 0 to 3.
        return UnitRegistry.categories.size() + 1;
    }

    public View createItemView(int position, View convertView, ViewGroup parent) {
        // Views are built with the activity from UiUtils rather than with the adapter's own
        // context.
        FragmentActivity activity = UiUtils.getCurrentActivity();
        TextView textView = new TextView(activity);
        String label;
        if (position == 0) {
            label = StringResources.format(Expression.decodeText(""), new Object[0]);
        } else {
            // Shifted by one for the leading row: position 2 shows category index 1.
            EventGroup eventGroup = (EventGroup) getItem(position - 1);
            label = eventGroup.getName();
        }
        textView.setText(label);
        textView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        // Both paddings are computed from 12dp; this one pads the container sides, the other the
        // text's top and bottom.
        int pad16 = (int) UiUtils.dpToPx(12.0F);
        int pad12 = (int) UiUtils.dpToPx(12.0F);
        textView.setPadding(0, pad12, 0, pad12);
        View contentView = textView;
        if (position == 0) {
            RelativeLayout rl = new RelativeLayout(activity);
            // -2 is WRAP_CONTENT; rules 15 and 9 centre the label vertically at the parent's left,
            // and rule 0 (LEFT_OF) keeps it to the left of the view with id 2131230760.
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(-2, -2);
            rlParams.addRule(15);
            rlParams.addRule(9);
            rlParams.addRule(0, 2131230760);
            rl.addView(textView, rlParams);
            TextView icon = new TextView(activity);
            // Giving the icon this id is what makes the label's LEFT_OF rule refer to it.
            icon.setId(2131230760);
            // The drawable goes in the right-hand slot, and rule 11 below pins the icon to the
            // parent's right edge.
            icon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tooltip_frame_dark, 0);
            icon.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(-2, -2);
            iconParams.addRule(15);
            iconParams.addRule(11);
            rl.addView(icon, iconParams);
            contentView = rl;
        }
        LinearLayout container = new LinearLayout(activity);
        container.setPadding(pad16, 0, pad16, 0);
        boolean isFirstItem = position == 0;
        // decorate receives the row position, the count including the leading row, and whether
        // this is that first row.
        View decorated = BaseFragment.decorate(activity, contentView, position, getCount(), isFirstItem);
        container.addView(decorated);
        return container;
    }

    @Override
    public View getDropDownView(int row, View convertView, ViewGroup parent) {
        return createItemView(row, convertView, parent);
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        return createItemView(row, convertView, parent);
    }
}
