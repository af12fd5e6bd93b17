/*
 * Turns a list of CommandHolder entries into list rows, each a horizontal layout with a numbered
 * label followed by a CalculatorDisplayView2 that shows the entry's secondary expression. getCount
 * and getItem read only the entries field and map each position backwards onto it. setEntries
 * replaces the adapter's contents and that field together, and after the two-argument constructor,
 * which leaves entries unset, it must be called before the list asks for a count.
 */
package com.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;

import java.util.List;

// Lists the history entries newest first; the first entry of the list is not shown.
public final class HistoryAdapter extends ArrayAdapter<CommandHolder> {
    public final SuggestionListView displayMode;
    public List<CommandHolder> entries;

    /**
     * With five entries, getCount is 4, so position 0 is labelled 4 and shows entries.get(4),
     * while position 3 is labelled 1 and shows entries.get(1). A new layout is built on every
     * call, and the number base is read fresh from the engine state each time.
     */
    public View buildRow(int position) {
        CalculatorActivity activity = UiUtils.getMainActivity();
        CalculatorState2 state = CalculatorEngine.getInstance().getState();
        CommandHolder entry = getItem(position);
        int dimension = (int) UiUtils.dpToPx(15.0f);
        PaddedLinearLayout layout = new PaddedLinearLayout(activity);
        // 0 is LinearLayout.HORIZONTAL, so the label and the display sit side by side.
        layout.setOrientation(0);
        layout.setPadding(0, 0, 0, dimension);
        layout.addView(SuggestionListView.createLabel(getCount() - position, SuggestionListView.readDrawingEnabled(this.displayMode), SuggestionListView.readScaleFactor(this.displayMode)));
        CalculatorDisplayView2 display = new CalculatorDisplayView2(activity, UiUtils.getOptionalKey(SuggestionListView.readDrawingEnabled(this.displayMode)), !SuggestionListView.readDrawingEnabled(this.displayMode), SuggestionListView.readDrawingEnabled(this.displayMode));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, with weight 0.
        display.setLayoutParams(new LinearLayout.LayoutParams(-1, -2, 0.0f));
        TextTableB expression = entry.getExpression();
        display.setMode(AlignMode.HISTORY_ROW);
        display.setBase(state.getNumberBase());
        display.setSource(expression.secondaryExpression, false);
        display.setScale(SuggestionListView.readScaleFactor(this.displayMode));
        layout.addView(display);
        return layout;
    }

    @Override
    public int getCount() {
        return this.entries.size() - 1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildRow(position);
    }

    @Override
    public CommandHolder getItem(int i) {
        return this.entries.get((this.entries.size() - i) - 1);
    }

    public HistoryAdapter(SuggestionListView suggestionListView, Context context, List<CommandHolder> entries) {
        super(context, android.R.layout.simple_list_item_1, entries);
        this.displayMode = suggestionListView;
        this.entries = entries;
    }

    public HistoryAdapter(SuggestionListView suggestionListView, Context context) {
        super(context, android.R.layout.simple_list_item_1);
        this.displayMode = suggestionListView;
    }

    /**
     * The adapter's own list is cleared and refilled first, and the field that getCount and
     * getItem read is then pointed at the new list.
     */
    public void setEntries(List<CommandHolder> newEntries) {
        clear();
        addAll(newEntries);
        this.entries = newEntries;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return buildRow(position);
    }
}
