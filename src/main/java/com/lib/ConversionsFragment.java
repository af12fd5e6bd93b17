/*
 * Shows a list of conversions and opens the one chosen. onCreateView builds a ListView in code,
 * fed by TooltipSpinnerAdapter, with row clicks handled by ConversionClickListener, while
 * showConversion asks the host ConversionsActivity for the conversion fragment and places it. With
 * display type 3 the conversion, its detail and its summary fill three separate containers.
 * Otherwise the conversion replaces the whole parent layout, with animations and a back-stack
 * entry. Both methods cast the host to ConversionsActivity, so the fragment must only be attached
 * to that activity.
 */
package com.lib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.appcompat.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calculator.fx570es.casiocalculator.view.conversions.ConversionsActivity;

public final class ConversionsFragment extends Fragment {

    /**
     * Create and show a fragment with conversion table.
     * @param index Index of conversion item to show.
     */
    public void showConversion(final int index) {
        // The cast throws ClassCastException under any other host activity, and getActivity
        // returns null while the fragment is detached.
        ConversionsActivity cont = (ConversionsActivity) getActivity();
        ResultHistoryFragment conv = cont.createFragment(index);
        FragmentManager fm = cont.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (cont.getDisplayType() == 3) {
            ft.replace(R.id.conversionContent, conv);
            ft.commit();

            // display detail info
            ft = fm.beginTransaction();
            // Each replace gets its own transaction because a FragmentTransaction can be committed
            // only once; detail and summary are both created with 0 as second argument.
            Fragment detail = cont.createDetailFragment(index, 0);
            ft.replace(R.id.detailContent, detail);
            ft.commit();

            ft = fm.beginTransaction();
            Fragment sumFrag = cont.createSummaryFragment(index, 0);
            ft.replace(R.id.summaryContent, sumFrag);
            ft.commit();
        }  else {
            ft.setCustomAnimations(R.anim.conversion_enter, R.anim.conversion_exit, R.anim.abc_tooltip_exit, R.anim.conversion_pop_exit);
            // Pressing back later pops this transaction, bringing the list back and playing the
            // pop animations.
            ft.replace(R.id.parentLayout, conv);
            ft.addToBackStack(null);  // it is not root fragment
            ft.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConversionsActivity cont = (ConversionsActivity) getActivity();
        super.onCreateView(inflater, container, savedInstanceState);

        if (cont.getDisplayType() == 1) {
            cont.getSupportActionBar().setTitle(cont.getTitle());
        }

        FragmentActivity ctx = getActivity();
        ListView lv = new ListView(ctx);
        lv.setAdapter(new TooltipSpinnerAdapter(this, ctx));
        lv.setDividerHeight(0);
        lv.setOnItemClickListener(
                new ConversionClickListener(this));

        return lv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LifecycleLogger.appendText(CheckableGroup.decodeString(""));
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates a new instance of the fragment.
     */
    public static ConversionsFragment newInstance() {
        return new ConversionsFragment();
    }
}
