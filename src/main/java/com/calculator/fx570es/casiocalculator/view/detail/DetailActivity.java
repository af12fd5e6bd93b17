package com.calculator.fx570es.casiocalculator.view.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calculator.fx570es.casiocalculator.AlternativeActivity;
import com.calculator.fx570es.casiocalculator.R;
import com.lib.AlternativeFormsProvider;
import com.lib.DetailFragment;

import java.util.List;

/**
 * The detail screen of the current result: its other forms, each with a menu of actions, and
 * a graph where the form has one.
 */
public final class DetailActivity extends AlternativeActivity {

    /**
     * Null until first asked for. Holds the forms from AlternativeFormsProvider as a raw List.
     */
    private List detailItems;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (shouldFinish()) {
            return;
        }

        setContentView(R.layout.activity_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // On restore the fragment manager re-adds DetailFragment, so adding it here would make
        // two.
        if (state != null) {
            return;
        }
        final DetailFragment fragment = DetailFragment.newInstance();
        final FragmentManager mgr = getSupportFragmentManager();
        final FragmentTransaction tx = mgr.beginTransaction();
        tx.add(R.id.fragment_container, fragment);
        tx.commit();
    }

    /** The forms of the current result, worked out once per screen. */
    public List getDetailItems() {
        // Fetched once per activity instance. After the activity is recreated, the forms are
        // fetched again.
        if (detailItems == null) {
            detailItems = AlternativeFormsProvider.getInstance().getAlternatives();
        }
        return detailItems;
    }

    public DetailFragment getDetailFragment() {
        // Null until the fragment added in onCreate is attached.
        return (DetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
