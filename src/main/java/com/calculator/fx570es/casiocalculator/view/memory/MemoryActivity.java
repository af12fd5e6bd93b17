package com.calculator.fx570es.casiocalculator.view.memory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.calculator.fx570es.casiocalculator.AlternativeActivity;
import com.calculator.fx570es.casiocalculator.R;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.lib.AlertDialogFragment;
import com.lib.CalculatorEngine;
import com.lib.MemoryClickListener;
import com.lib.MemoryDisplayFragment;

/**
 * The memory screen: lists the memory slots (or, in the FX calculator, the variables) in a
 * {@link MemoryDisplayFragment} opened in the mode given by the extra "md.mode". The lists set the
 * result (the chosen value) and finish this activity themselves.
 */
public final class MemoryActivity extends AlternativeActivity {

    /**
     * Used as both the group id and the item id of the clear entry.
     */
    private static final int MENU_ITEM_CLEAR = 0;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (shouldFinish()) {
            return;
        }

        setContentView(R.layout.activity_memory);
        // Unlike the other screens, this one sets no up button in the action bar.
        setTitle(R.string.memory_title);
        // After a restore the fragment manager brings back the list with its mode, so it is not
        // added twice.
        if (state != null) {
            return;
        }

        final Intent intent = getIntent();
        final String modeName = intent.getStringExtra(MemoryDisplayFragment.MODE_KEY);
        final MemoryDisplayFragment fragment = MemoryDisplayFragment.newInstance();
        // Without the extra the list opens to recall. An unknown name makes valueOf throw
        // IllegalArgumentException.
        fragment.setMode(modeName != null ? MemoryFragment$Mode.valueOf(modeName) : MemoryFragment$Mode.RECALL);
        // the FX calculator keeps named variables, the others numbered slots
        fragment.setShowVariables(intent.getBooleanExtra(MemoryDisplayFragment.SHOW_VARIABLES_KEY,
                CalculatorEngine.getInstance().getCalculatorMode() == CalculatorMode.FX));

        final FragmentManager mgr = getSupportFragmentManager();
        final FragmentTransaction tx = mgr.beginTransaction();
        tx.add(R.id.fragment_container, fragment);
        tx.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(MENU_ITEM_CLEAR, MENU_ITEM_CLEAR, 0, R.string.memory_clear_all);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_CLEAR:
                // Nothing is cleared here. The confirm dialog's listener gets this activity.
                AlertDialogFragment.showConfirm(this, getString(R.string.memory_clear_all_confirm),
                        new MemoryClickListener(this));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the lists again after the memory was changed (cleared). */
    public void refreshMemoryView() {
        // Null when the fragment is not attached, and then there is nothing to refresh.
        final MemoryDisplayFragment fragment =
                (MemoryDisplayFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragment.refreshView();
        }
    }
}
