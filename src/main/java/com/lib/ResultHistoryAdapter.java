/*
 * Builds the list rows for calculation results, creating each row view from scratch for both the
 * list and its drop-down. Each row is a vertical LinearLayout wrapping a RelativeLayout: the
 * item's description sits at the left and its HTML-rendered title fills the space to its right.
 * When the owning fragment reports mode 0, a drawable indicator is pinned at the right and the
 * title ends at its left edge. The RelativeLayout is passed through BaseFragment.decorate with the
 * row position and count before being added to the row.
 */
package com.lib;

import android.content.Context;
import android.support.v7.appcompat.R;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The Adapter that holds the results to be displayed in the list.
 */
public final class ResultHistoryAdapter extends ArrayAdapter<CalculatorItem> {

	public final ResultHistoryFragment owner;

	public ResultHistoryAdapter(ResultHistoryFragment owner, Context context, List<CalculatorItem> list) {
		super(context, android.R.layout.simple_selectable_list_item, list);
		this.owner = owner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildItemView(position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return buildItemView(position);
	}

	public View buildItemView(int position) {
		final Context context = owner.getActivity();

		final CalculatorItem item = getItem(position);
		// The last row gets no bottom padding, so the list ends without a trailing gap.
		final boolean last = position == getCount() - 1;

		LinearLayout result = new LinearLayout(context);
		result.setOrientation(LinearLayout.VERTICAL);
		final int horizontalPadding = (int) UiUtils.dpToPx(10);
		final int verticalPadding = (int) UiUtils.dpToPx(5);
		result.setPadding(horizontalPadding, 0, horizontalPadding, last ? 0 : verticalPadding);

		final RelativeLayout horizontalLayout = new RelativeLayout(context);

		final TextLabelView textLabelView = new TextLabelView(context);
		// The ids set here are the anchors that the RIGHT_OF and LEFT_OF rules below refer to
		// within the same RelativeLayout.
		textLabelView.setId(R.id.resultlist_item_expression);
		textLabelView.setText(formatItemText(item.getDescription()));
		textLabelView.setPadding(verticalPadding, verticalPadding, 2 * verticalPadding, 2 * verticalPadding);
		textLabelView.setTypefaceStyle(android.R.attr.textAppearanceLarge);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		horizontalLayout.addView(textLabelView, textParams);

		final boolean isPlusMode = owner.getMode() == 0;

		final TextView resultTextView = new TextView(context);
		resultTextView.setId(R.id.resultlist_item_result);
		// The title is parsed as HTML, so its markup shows as styled text. The description instead
		// goes through formatItemText, which returns it unchanged.
		resultTextView.setText(Html.fromHtml(item.getTitle()));
		resultTextView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		resultTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textParams.addRule(RelativeLayout.RIGHT_OF, R.id.resultlist_item_expression);
		if (isPlusMode) {
			textParams.addRule(RelativeLayout.LEFT_OF, R.id.resultlist_item_indicator);
		}
		horizontalLayout.addView(resultTextView, textParams);

		View decoratedLayout = BaseFragment.decorate(context, horizontalLayout, position, getCount(), false);

		// The indicator is added after decorate has received horizontalLayout, and it joins that
		// same layout object.
		if (isPlusMode) {
			TextView complexView = new TextView(context);
			complexView.setId(R.id.resultlist_item_indicator);
			complexView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tooltip_frame_dark, 0);
			complexView.setPadding((int) UiUtils.dpToPx(5), 0, 0, 0);
			textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			horizontalLayout.addView(complexView, textParams);
		}

		result.addView(decoratedLayout);

		return result;
	}

	private String formatItemText(String text) {
		return text;
	}
}
