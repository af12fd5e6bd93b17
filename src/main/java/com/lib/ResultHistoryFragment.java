package com.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.appcompat.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calculator.fx570es.casiocalculator.view.conversions.ConversionsActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The units of one conversion group to convert from (group 0: the units of the saved unit pairs).
 * A chosen unit opens the list of units to convert it to ({@link UnitListFragment}).
 */
public final class ResultHistoryFragment extends ConversionFragment {

    private List units;
    private ListView listView;

    /** The units to convert from in a group; group 0 lists the first unit of each saved pair once. */
    public static List getUnitsForGroup(int groupId) {
        List result = new ArrayList();
        if (groupId == 0) {
            List keys = new ArrayList();
            for (Iterator iterator = ConstantMemory.getInstance().getNamedPairs().iterator(); iterator.hasNext();) {
                String key = ((StringPair) iterator.next()).getFirstValue();
                if (!keys.contains(key)) {
                    keys.add(key);
                    result.add(UnitRegistry.findUnit(key));
                }
            }
            return result;
        }
        for (Iterator iterator = ((EventGroup) UnitRegistry.categories.get(groupId - 1)).getListeners().iterator(); iterator.hasNext();) {
            CalculatorItem unit = (CalculatorItem) iterator.next();
            if (!unit.isActive()) {
                result.add(unit);
            }
        }
        return result;
    }

    public static ResultHistoryFragment newInstance(int groupId) {
        ResultHistoryFragment fragment = new ResultHistoryFragment();
        Bundle args = new Bundle();
        args.putInt(GROUP_ID_KEY, groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FragmentActivity activity = getActivity();
        units = getUnitsForGroup(getGroupId());
        listView = new ListView(activity);
        listView.setAdapter(new ResultHistoryAdapter(this, activity, units));
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new ItemClickForwarder2(this));
        return listView;
    }

    /** 0 where a chosen unit opens its list in place of this one (the rows then show an arrow). */
    public int getMode() {
        return getConversionsActivity().getDisplayType() == 3 ? 1 : 0;
    }

    /** Reloads the units, for group 0 after a saved pair was added or removed. */
    public void refreshList() {
        if (units == null || listView == null) {
            return;
        }
        units.clear();
        units.addAll(getUnitsForGroup(getGroupId()));
        ((ResultHistoryAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /** Opens the units to convert the unit at the position to. */
    public void showItem(int position) {
        ConversionsActivity activity = getConversionsActivity();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (activity.getDisplayType() == 3) {
            ft.replace(R.id.detailContent, activity.createDetailFragment(getGroupId(), position));
            ft.replace(R.id.summaryContent, activity.createSummaryFragment(getGroupId(), position));
        } else {
            ft.replace(R.id.parentLayout, activity.createSummaryFragment(getGroupId(), position));
            ft.addToBackStack(null);
        }
        ft.commit();
    }
}
