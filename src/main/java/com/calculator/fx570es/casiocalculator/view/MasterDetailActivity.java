package com.calculator.fx570es.casiocalculator.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calculator.fx570es.casiocalculator.AlternativeActivity;
import com.calculator.fx570es.casiocalculator.R;
import com.lib.BaseFragment;
import com.lib.DetailFragment2;

/**
 * A list of headers (createHeaders) and, for the chosen header, its page (createFragment).
 * Where the layout has a page pane (fragment_settings) the page is shown beside the list;
 * otherwise the page replaces the list in fragment_settings_root and Back returns to the list.
 */
public abstract class MasterDetailActivity extends AlternativeActivity
        implements FragmentManager.OnBackStackChangedListener {

    public abstract BaseFragment createHeaders();

    /**
     * Called once per selection. The id is also stored in the page's arguments under
     * DETAIL_ID_KEY.
     */
    public abstract DetailFragment2 createFragment(String item);

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // When shouldFinish() is true, setup stops here, before any layout is set.
        if (shouldFinish()) {
            return;
        }

        setContentView(R.layout.activity_master_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // After a restore the fragment manager brings back the list and page, so adding the
        // headers again would stack a second list.
        if (state != null) {
            return;
        }
        final FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.add(R.id.fragment_settings_root, createHeaders());
        tx.commit();
    }

    /** Shows the page of the header with the given id. */
    public void onItemSelected(String item) {
        final DetailFragment2 page = createFragment(item);
        // Keeps any arguments createFragment already set and adds the id to them.
        final Bundle args = page.getArguments() != null ? page.getArguments() : new Bundle();
        args.putString(DetailFragment2.DETAIL_ID_KEY, item);
        page.setArguments(args);

        final FragmentManager mgr = getSupportFragmentManager();
        final FragmentTransaction tx = mgr.beginTransaction();
        if (isTwoPane()) {
            tx.replace(R.id.fragment_settings, page);
        } else {
            tx.replace(R.id.fragment_settings_root, page);
            tx.addToBackStack(null);
        }
        tx.commit();
    }

    /** True when the layout shows the page beside the list of headers. */
    public boolean isTwoPane() {
        return findViewById(R.id.fragment_settings) != null;
    }

    /** Back at the list of headers, the bar shows the screen's own title again. */
    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getTitle());
        }
    }
}
