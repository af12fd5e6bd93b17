/*
 * Builds, for each unit in the list, a new row showing the unit's description and title, an
 * optional marker, a popup unit selector, and the activity's input number converted from the
 * fragment's selected unit into that row's unit. buildItemView does all the work; getView and
 * getDropDownView both call it and ignore the recycled view, so every call creates fresh views.
 * The conversion has two stages: a range check plus unit conversion through NumericEngine, then
 * formatting through the fragment. A CalculatorException from either stage puts the error's
 * message in the footer instead of a value.
 */
package com.lib;

import android.content.Context;
import android.support.v7.appcompat.R;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.view.conversions.ConversionsActivity;

import java.math.BigDecimal;
import java.util.List;

public final class ConversionsAdapter extends ArrayAdapter {

    public final UnitListFragment fragment;



    /**
     * Passes the platform simple selectable item layout to ArrayAdapter, but rows are built in
     * code by buildItemView rather than inflated from it.
     */
    public ConversionsAdapter(UnitListFragment fragment, Context context, List items) {
        super(context, android.R.layout.simple_selectable_list_item, items);
        this.fragment = fragment;
    }

    public View buildItemView(int position) {
        ConversionsActivity activity = (ConversionsActivity)this.fragment.getActivity();
        int baseMode = this.fragment.getBaseMode();
        CalculatorItem item = (CalculatorItem)this.getItem(position);
        // Only the last row changes padding: its outer bottom padding drops to 0, and its result
        // row uses the small padding instead of double.
        boolean isLast = position == this.getCount() - 1;
        BigDecimal converted = null;
        CalculatorException failure = null;

        try {
            BigDecimal input = NumericEngine.getInstance().checkRange(activity.getInputNumber());
            converted = NumericEngine.getInstance().convertUnit(input, UnitListFragment.getSelectedUnit(this.fragment), item);
        } catch (CalculatorException e) {
            failure = e;
        }

        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(1);
        int horizontalPadding = (int)UiUtils.dpToPx(10.0F);
        int smallPadding = (int)UiUtils.dpToPx(5.0F);
        container.setPadding(horizontalPadding, 0, horizontalPadding, isLast?0:smallPadding);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(1);
        RelativeLayout header = new RelativeLayout(activity);
        TextLabelView label = new TextLabelView(activity);
        label.setId(2131230758);
        label.setText(this.toDisplayText(item.getDescription()));
        int doublePadding = smallPadding * 2;
        label.setPadding(smallPadding, smallPadding, doublePadding, doublePadding);
        label.setTextSizeDp(android.R.attr.textAppearanceLarge);
        // -2 is wrap_content; rules 15 and 9 centre the label vertically and pin it to the
        // parent's left edge.
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(-2, -2);
        labelParams.addRule(15);
        labelParams.addRule(9);
        header.addView(label, labelParams);
        // The marker appears only in base mode 0 and only for rows inside the fragment's shared
        // count; for example, with a shared count of 3, rows 0 to 2 get it.
        boolean showMarker = baseMode == 0 && position < UnitListFragment.getSharedCount(this.fragment);
        TextView title = new TextView(activity);
        title.setId(2131230759);
        title.setText(Html.fromHtml(item.getTitle()));
        title.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        title.setGravity(1);
        // The title is match_parent wide but bounded by rule 1 (right of the label) and rule 0
        // (left of the marker or the selector), with its text centred horizontally.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1, -2);
        titleParams.addRule(15);
        titleParams.addRule(14);
        titleParams.addRule(1, 2131230758);
        // Anchoring to the marker's id only when the marker is added keeps the title from
        // referring to a view that this header does not contain.
        titleParams.addRule(0, showMarker?2131230760:2131230761);
        header.addView(title, titleParams);
        if(showMarker) {
            TextView marker = new TextView(activity);
            marker.setId(2131230760);
            marker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tooltip_frame_dark, 0);
            marker.setPadding((int)UiUtils.dpToPx(5.0F), 0, 0, 0);
            RelativeLayout.LayoutParams markerParams = new RelativeLayout.LayoutParams(-2, -2);
            markerParams.addRule(15);
            markerParams.addRule(0, 2131230761);
            header.addView(marker, markerParams);
        }

        UnitPopupButton selector = new UnitPopupButton(this.fragment, UnitListFragment.getSelectedUnit(this.fragment).getKey(), item.getKey());
        selector.setId(2131230761);
        RelativeLayout.LayoutParams selectorParams = new RelativeLayout.LayoutParams(-2, -2);
        selectorParams.addRule(15);
        selectorParams.addRule(11);
        header.addView(selector, selectorParams);
        content.addView(header);
        selector.refresh();
        LinearLayout resultRow = new LinearLayout(activity);
        resultRow.setPadding(0, 0, 0, isLast?smallPadding:doublePadding);
        resultRow.setOrientation(0);
        LinearLayout resultColumn = new LinearLayout(activity);
        resultColumn.setOrientation(1);
        CalculatorDisplayView2 footer = new CalculatorDisplayView2(activity, UiUtils.getOptionalKey(true), false, true);
        // A null converted value means the first try block threw, so failure is set here.
        if(converted == null) {
            footer.setPrimaryText(failure.getError().getMessage(), false);
        } else {
            // The second stage wraps the decimal as an expression and lets the fragment format it
            // for this unit's display mode; an error here is shown just like a conversion error.
            Expression value = null;

            try {
                Expression decimalNode = CommandFactory.fromDecimal(converted);
                value = this.fragment.convertUnitValue(decimalNode, item.getDisplayMode());
            } catch (CalculatorException e) {
                failure = e;
            }

            if(failure == null) {
                footer.setSource(value, false);
            } else {
                footer.setPrimaryText(failure.getError().getMessage(), false);
            }
        }

        footer.setHighlighted(false);
        footer.setMode(FooterMode.LIST);
        resultColumn.addView(footer);
        resultRow.addView(resultColumn);
        content.addView(resultRow);
        // The last argument tells decorate whether this row is the final one of the shared group,
        // for example position 2 when the shared count is 3.
        container.addView(BaseFragment.decorate(activity, content, position, this.getCount(), position == UnitListFragment.getSharedCount(this.fragment) - 1));
        return container;
    }

    private String toDisplayText(String text) {
        return text;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return this.buildItemView(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.buildItemView(position);
    }



}
