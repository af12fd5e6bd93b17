/*
 * Renders each entry of a constants list as a card: a header row with the entry's unit, its
 * HTML-formatted name, an optional tooltip icon and a context menu, above a calculator display
 * showing the entry's value and description. getView and getDropDownView both ignore any recycled
 * view and call buildItemView, so every row is built from scratch. The host fragment supplies the
 * current mode, which together with ConstantMemory's history decides whether the tooltip icon
 * appears. The host is also handed to each row's context menu.
 */
package com.lib;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.appcompat.R;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.util.List;

public final class ResultListAdapter extends ArrayAdapter {

	public final ConstantsFragment host;

	public ResultListAdapter(ConstantsFragment fragment, Context context, List arrayList) {
		super(context, android.R.layout.simple_selectable_list_item, arrayList);
		host = fragment;
	}

	/**
	 * Builds the full view tree for one row. The last row gets a plain container and smaller
	 * bottom spacing, while other rows use a PaddedLinearLayout with a 2 dp bottom pad and a 5 dp
	 * gap below.
	 */
	public View buildItemView(int position) {
		final FragmentActivity activity = UiUtils.getCurrentActivity();
		final ElementEntry item = (ElementEntry) getItem(position);
		boolean isLastItem = position == getCount() - 1;

		LinearLayout rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);

		int marginH = (int) UiUtils.dpToPx(10.0f);
		int marginV = (int) UiUtils.dpToPx(5.0f);

		final LinearLayout cardView;
		if (isLastItem) {
			cardView = new LinearLayout(activity);
			rootView.setPadding(marginH, 0, marginH, 0);
		} else {
			cardView = new PaddedLinearLayout(activity);
			cardView.setPadding(0, 0, 0, (int) UiUtils.dpToPx(2.0f));
			rootView.setPadding(marginH, 0, marginH, marginV);
		}
		cardView.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout headerRow = new RelativeLayout(activity);

		TextLabelView unitLabel = new TextLabelView(activity);
		unitLabel.setId(R.id.element_unit_label);
		unitLabel.setText(formatText(item.getUnit()));
		// Unit label padding is 5 dp on the left and top and 10 dp on the right and bottom.
		unitLabel.setPadding(marginV, marginV, marginV * 2, marginV * 2);
		unitLabel.setTextSizeDp(android.R.attr.textAppearanceLarge);

		RelativeLayout.LayoutParams unitParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		unitParams.addRule(RelativeLayout.CENTER_VERTICAL);
		unitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		headerRow.addView(unitLabel, unitParams);

		int mode = Integer.valueOf(host.getMode());
		ConstantMemory memory = ConstantMemory.getInstance();
		// The tooltip icon is shown in mode 0, or when the entry's name key is found in the
		// constant history; indexOfHistory returns -1 for absent keys.
		boolean isHistoryView = mode == 0
				|| memory.indexOfHistory(item.getNameKey()) != -1;

		TextView nameLabel = new TextView(activity);
		nameLabel.setId(R.id.element_name_label);
		nameLabel.setText(Html.fromHtml(item.getName()));
		nameLabel.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		nameLabel.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nameParams.addRule(RelativeLayout.RIGHT_OF, R.id.element_unit_label);
		// The name sits between the unit label and whichever view is left of the menu.
		// RelativeLayout resolves these id rules at layout time, so the tooltip may be added after
		// this rule names it.
		nameParams.addRule(RelativeLayout.LEFT_OF,
				isHistoryView ? R.id.element_tooltip_label : R.id.element_context_menu);
		headerRow.addView(nameLabel, nameParams);

		if (isHistoryView) {
			TextView tooltipLabel = new TextView(activity);
			tooltipLabel.setId(R.id.element_tooltip_label);
			tooltipLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tooltip_frame_dark, 0);
			tooltipLabel.setPadding((int) UiUtils.dpToPx(5.0f), 0, 0, 0);

			RelativeLayout.LayoutParams tooltipParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			tooltipParams.addRule(RelativeLayout.CENTER_VERTICAL);
			tooltipParams.addRule(RelativeLayout.LEFT_OF, R.id.element_context_menu);
			headerRow.addView(tooltipLabel, tooltipParams);
		}

		ItemContextMenu contextMenu = new ItemContextMenu(host, item);
		contextMenu.setId(R.id.element_context_menu);

		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuParams.addRule(RelativeLayout.CENTER_VERTICAL);
		menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		headerRow.addView(contextMenu, menuParams);

		cardView.addView(headerRow);
		// The menu is shown only after the header is attached to the card.
		contextMenu.show();

		LinearLayout contentRow = new LinearLayout(activity);
		// Spacing below the value is 5 dp for the last row and 10 dp otherwise.
		contentRow.setPadding(0, 0, 0, isLastItem ? marginV : marginV * 2);
		contentRow.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout contentColumn = new LinearLayout(activity);
		contentColumn.setOrientation(LinearLayout.VERTICAL);

		CalculatorDisplayView2 resultView = new CalculatorDisplayView2(activity,
				UiUtils.getOptionalKey(true), false, true);
		// The entry's decimal value is evaluated in decimal, normal display, standard form and
		// degrees, independent of the calculator's own modes; only the validity and editing state
		// come from the engine.
		EditableNumber value = CommandFactory.fromDecimal(item.getValue());
		CalculatorEngine ctx = CalculatorEngine.getInstance();

		try {
			ExpressionProcessor proc = new ExpressionProcessor(
					ctx.getParser(), NBase.DEC, NumberDisplayMode.NORMAL, NumberFSEMode.STANDARD,
					false, ctx.isResultValid(), ctx.isEditing(),
					FractionEditState.NONE, TrigonometricMode.DEGREE, false);
			proc.setDisplayMode(NumberDisplayMode.NORMAL);
			proc.setFseMode(NumberFSEMode.STANDARD);

			Expression evaluated = proc.evaluate(value);
			resultView.setSource(evaluated, false);
		} catch (CalculatorException e) {
			resultView.setPrimaryText(e.getError().getMessage(), false);
		}

		resultView.setHighlighted(false);
		resultView.setFseMode(NumberFSEMode.STANDARD);
		resultView.setText(item.getDescription(), false);
		resultView.setMode(FooterMode.LIST);
		resultView.setBase(NBase.DEC);

		contentColumn.addView(resultView);
		contentRow.addView(contentColumn);
		cardView.addView(contentRow);
		rootView.addView(cardView);

		return rootView;
	}

	/**
	 * Passes the unit text through unchanged.
	 */
	private String formatText(String text) {
		return text;
	}

	@Override
	public View getDropDownView(int position, View recycledView, ViewGroup parent) {
		return buildItemView(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildItemView(position);
	}
}
