/*
 * Hosts one HistoryFragment in fragment_container and passes it the result list and number base
 * from the launching intent. The options menu offers selection and clearing, and both are handed
 * to the EmbeddedView that the fragment exposes, looked up again on each tap. The fragment and its
 * extras are set up only on a first start.
 */
package com.calculator.fx570es.casiocalculator.view.resulthistory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.calculator.fx570es.casiocalculator.AlternativeActivity;
import com.calculator.fx570es.casiocalculator.R;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.lib.EmbeddedView;
import com.lib.HistoryFragment;

import java.util.ArrayList;

/**
 * The result history: the main screen sends its list of results in the extra
 * "rhd.resultHistory"; a chosen result goes back into the input and the screen closes.
 */
public final class ResultHistoryActivity extends AlternativeActivity {

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // When shouldFinish reports true, nothing else is set up: no layout, no action bar and no
        // fragment.
        if (shouldFinish()) {
            return;
        }

        setContentView(R.layout.activity_result_history);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // On recreation the fragment manager restores the fragment added earlier, so adding one
        // again here would put a second list in the same container.
        if (state != null) {
            return;
        }
        final HistoryFragment fragment = HistoryFragment.newInstance();
        final FragmentManager mgr = getSupportFragmentManager();
        final FragmentTransaction tx = mgr.beginTransaction();
        tx.add(R.id.fragment_container, fragment);
        tx.commit();

        // pass the extras on
        final Intent intent = getIntent();
        // Either extra may be absent; each setter is called only when its extra is present, so
        // otherwise the fragment keeps what newInstance gave it.
        final ArrayList history = (ArrayList) intent.getSerializableExtra(HistoryFragment.KEY_RESULT_HISTORY);
        if (history != null) {
            fragment.setResultHistory(history);
        }
        final String base = intent.getStringExtra(HistoryFragment.KEY_BASE);
        if (base != null) {
            // The base extra must be the exact name of an NBase constant, because Enum.valueOf
            // throws for any other string.
            fragment.setBase(NBase.valueOf(base));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_select, 0, R.string.select);
        menu.add(0, R.id.menu_clear_history, 0, R.string.clear_history);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the fragment or its list is missing, both actions do nothing but still report the
        // item as handled.
        final EmbeddedView list = getHistoryList();
        if (item.getItemId() == R.id.menu_select) {
            if (list != null) {
                list.startSelection(true);
            }
            return true;
        }
        if (item.getItemId() == R.id.menu_clear_history) {
            if (list != null) {
                list.showClearHistoryDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private EmbeddedView getHistoryList() {
        final HistoryFragment fragment = (HistoryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment != null ? fragment.getHistoryList() : null;
    }
}
