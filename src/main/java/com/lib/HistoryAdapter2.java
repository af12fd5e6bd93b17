/*
 * List adapter whose row count comes from CheckPanel's page count. Each row is a vertical layout
 * with a medium-size title and a small second line, both derived from the key that CheckPanel
 * gives for the position. Items and ids are the position itself. A new row is built on every call
 * without using convertView, and the finished row goes through CalculatorListFragment.forwardView
 * with the position and total count.
 */
package com.lib;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class HistoryAdapter2 extends BaseAdapter {
    public final CalculatorListFragment fragment;

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return CheckPanel.getPageCount();
    }

    public HistoryAdapter2(CalculatorListFragment calculatorListFragment) {
        this.fragment = calculatorListFragment;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FragmentActivity fragmentActivity = this.fragment.getActivity();
        // 6 dp converted to pixels, used as the gap below the title.
        int padding = (int) UiUtils.dpToPx(6.0f);
        LinearLayout linearLayout = new LinearLayout(fragmentActivity);
        // 1 is LinearLayout.VERTICAL, so the two text lines stack.
        linearLayout.setOrientation(1);
        TextView textView = new TextView(fragmentActivity);
        textView.setText(CheckPanel.decodeTitle(CheckPanel.lookupKey(position)));
        textView.setTextAppearance(fragmentActivity, android.R.style.TextAppearance_Medium);
        textView.setPadding(0, 0, 0, padding);
        linearLayout.addView(textView);
        TextView textView2 = new TextView(fragmentActivity);
        textView2.setText(CheckPanel.buildPrefKey(CheckPanel.lookupKey(position)));
        textView2.setTextAppearance(fragmentActivity, android.R.style.TextAppearance_Small);
        linearLayout.addView(textView2);
        return CalculatorListFragment.forwardView(this.fragment, linearLayout, position, this.getCount(), false);
    }
}
