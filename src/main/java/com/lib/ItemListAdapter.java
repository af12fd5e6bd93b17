/*
 * Builds the list rows for a MemoryListView2 panel, reading item counts, truncated labels, the
 * memory mode and multi-select state back from that panel. Both getView and getDropDownView go
 * through rowView to buildRow, which builds a new view tree on each call. Each row has a title
 * line, with the label on the left and a MemoryActionMenu on the right, above a body showing
 * either the entry's stored expression or formatted text. The last variable row and the last row
 * can also gain a button, which MemoryListView2.wrapRowOf places into a new row root.
 */
package com.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calculator.fx570es.casiocalculator.R;

import java.util.List;

public final class ItemListAdapter extends ArrayAdapter {
    public final MemoryListView2 panel;

    public ItemListAdapter(MemoryListView2 panel, Context context, List items) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.panel = panel;
    }

    public View rowView(int position) {
        return buildRow(position);
    }

    @Override
    public View getDropDownView(int _position, View _view, ViewGroup _parent) {
        // The recycled view is ignored, so each call pays for a full rebuild.
        return rowView(_position);
    }

    @Override
    public View getView(int _position, View _view, ViewGroup _parent) {
        return rowView(_position);
    }

    private View buildRow(int position) {
        Context context = getContext();
        // For example, with 3 items only position 2 is the last item. The last variable is counted
        // separately, so one row can be both.
        final boolean isLastItem = position == MemoryListView2.itemCountOf(panel) - 1;
        final boolean isLastVariable = position == MemoryListView2.countVariables(panel) - 1;
        // Cast without a check, so the backing list must hold only SerializableEntry objects.
        final SerializableEntry item =
                (SerializableEntry) getItem(position);
        final int horizontalPad = (int) UiUtils.dpToPx(10);
        final int verticalPad = (int) UiUtils.dpToPx(5);
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        rowLayout.setPadding(horizontalPad, 0, horizontalPad, verticalPad);
        // Rows other than the last get a PaddedLinearLayout with 2dp of bottom padding, and the
        // last row gets a plain LinearLayout.
        LinearLayout contentLayout =
                isLastItem ? new LinearLayout(context) : new PaddedLinearLayout(context);
        if (!isLastItem) {
            contentLayout.setPadding(0, 0, 0, (int) UiUtils.dpToPx(2));
        }
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout titleLayout = new RelativeLayout(context);
        TextLabelView labelView = new TextLabelView(context);
        String label = MemoryListView2.truncateLabelOf(panel, item.getName());
        // Valid entries show a formatted, italic, medium-size label, with a separate format string
        // when the truncated name is empty. Other entries show the truncated name as-is in large
        // text.
        if (item.isValid()) {
            if (label.equals(""))
                label = StringResources.format(ExpressionProcessor.decodeString(""), new Object[0]);
            else
                label = StringResources.format(XorStrings.xorDecode(""), label);
            labelView.setTypefaceStyle(Typeface.ITALIC);
            labelView.setTextSizeDp(android.R.attr.textAppearanceMedium);
        } else {
            labelView.setTextSizeDp(android.R.attr.textAppearanceLarge);
        }
        labelView.setFocusable(false);
        labelView.setFocusableInTouchMode(false);
        labelView.setText(label);
        // With verticalPad at 5dp, the label is padded by 5dp on the left and top, and by 10dp on
        // the right and bottom.
        labelView.setPadding(verticalPad, verticalPad, verticalPad * 2, verticalPad * 2);
        RelativeLayout.LayoutParams labelParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleLayout.addView(labelView, labelParams);
        MemoryActionMenu actionsView =
                new MemoryActionMenu(panel, position);
        actionsView.setId(R.id.colorButton);
        actionsView.setMode(MemoryListView2.getMemoryModeOf(panel));
        // The action menu accepts input only while the panel is in multi-select mode.
        actionsView.setEnabled(panel.isMultiSelect());
        RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleLayout.addView(actionsView, actionParams);
        contentLayout.addView(titleLayout);
        // refresh runs only after the menu has its mode and enabled state and sits in the title
        // layout.
        actionsView.refresh();
        LinearLayout bodyLayout = new LinearLayout(context);
        // Ordinary rows get 10dp below the body. The last item and the last variable get 5dp,
        // because a button may be added beneath them.
        bodyLayout.setPadding(0, 0, 0, (!isLastItem && !isLastVariable) ? (verticalPad * 2) : verticalPad);
        bodyLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout expressionLayout = new LinearLayout(context);
        expressionLayout.setOrientation(LinearLayout.VERTICAL);
        final View content;
        // An entry with a stored value is drawn as an expression: the value goes into a
        // CalculatorEntry, and a copy built from it with the false flag is handed to the view.
        // Entries without a value show formatted text instead.
        if (item.getValue() != null) {
            OverlayView expressionView =
                    new OverlayView(
                            context, UiUtils.getOptionalKey(true), false, true);
            content = expressionView;
            CalculatorEntry calc = new CalculatorEntry();
            calc.setExpression(item.getValue());
            CalculatorEntry newCalc = new CalculatorEntry(calc, false);
            expressionView.setEntry(newCalc);
            expressionView.setArrowAlignment(AlignMode.START);
        } else {
            CalculatorDisplayView2 formulaView =
                    new CalculatorDisplayView2(
                            context, UiUtils.getOptionalKey(true), false, true);
            content = formulaView;
            String output = ExpressionProcessor.decodeString("");
            output = StringResources.format(output, new Object[0]);
            formulaView.setPrimaryText(output, true);
            formulaView.setArrowAlignment(AlignMode.START);
        }
        expressionLayout.addView(content);
        bodyLayout.addView(expressionLayout);
        contentLayout.addView(bodyLayout);
        rowLayout.addView(contentLayout);
        // The extra button appears on the last variable row only when the panel enables action
        // code 98. wrapRowOf returns the row root to use from then on, so rowLayout is reassigned.
        if (isLastVariable && panel.isActionEnabled(98, -1)) {
            Button createButton = new Button(context);
            label = XorStrings.xorDecode("");
            label = StringResources.format(label, new Object[0]);
            createButton.setText(label);
            createButton.setOnClickListener(new ClickDispatcher(this));
            createButton.setFocusable(false);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.gravity = Gravity.RIGHT;
            buttonParams.bottomMargin = verticalPad * 2;
            createButton.setLayoutParams(buttonParams);
            rowLayout = MemoryListView2.wrapRowOf(panel, createButton, contentLayout, rowLayout, false);
        }
        // When the last variable is also the last item and both actions are enabled, this second
        // wrap receives the root that the first wrap produced. The true flag is the only
        // difference from the earlier call.
        if (isLastItem && panel.isActionEnabled(99, -1)) {
            Button addButton = new Button(context);
            label = ExpressionProcessor.decodeString("");
            label = StringResources.format(label, new Object[0]);
            addButton.setText(label);
            addButton.setOnClickListener(new HostClickListener(this));
            addButton.setFocusable(false);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.gravity = Gravity.RIGHT;
            addButton.setLayoutParams(buttonParams);
            rowLayout = MemoryListView2.wrapRowOf(panel, addButton, contentLayout, rowLayout, true);
        }
        return rowLayout;
    }
}
