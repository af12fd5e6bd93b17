/*
 * Sets up a list screen: onCreateView builds a ListView in code with no dividers, backed by a
 * HistoryAdapter2 and an ItemClickForwarder that both receive this fragment. The static
 * createItemView and forwardView both pass straight through to the instance's buildItemView, so
 * other classes can have the fragment build a row view.
 */
package com.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public final class CalculatorListFragment extends BaseFragment {
    public CalculatorListFragment() {
        super();
    }

    public static View createItemView(CalculatorListFragment fragment, View view, int first, int second, boolean flag) {
        return fragment.buildItemView(view, first, second, flag);
    }

    /**
     * Adds nothing over createItemView; both return exactly what buildItemView returns.
     */
    public static View forwardView(CalculatorListFragment fragment, View view, int first, int second, boolean flag) {
        return createItemView(fragment, view, first, second, flag);
    }

    public static CalculatorListFragment newInstance() {
        return new CalculatorListFragment();
    }

    @Override  // com.lib.BaseFragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is ignored; the ListView built below becomes the
        // fragment's view.
        super.onCreateView(inflater, container, savedInstanceState);
        FragmentActivity activity = this.getActivity();
        ListView listView = new ListView(activity);
        listView.setAdapter(new HistoryAdapter2(this));
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new ItemClickForwarder(this));
        return listView;
    }
}
