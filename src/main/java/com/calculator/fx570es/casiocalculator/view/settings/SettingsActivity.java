/*
 * Provides a master-detail settings screen. createHeaders supplies the header list, and
 * createFragment builds the detail pane for each chosen header. The options menu holds a single
 * entry, and choosing it only opens a confirmation dialog. resetSettings is static and works only
 * on the shared calculator engine and renderer cache, so it can be called without an activity
 * instance.
 */
package com.calculator.fx570es.casiocalculator.view.settings;

import android.view.Menu;
import android.view.MenuItem;

import com.calculator.fx570es.casiocalculator.view.MasterDetailActivity;
import com.lib.AlertDialogFragment;
import com.lib.BaseFragment;
import com.lib.CalculatorEngine;
import com.lib.CalculatorListFragment;
import com.lib.CheckPanel;
import com.lib.DetailFragment2;
import com.lib.Formatter;
import com.lib.FormulaRenderer;
import com.lib.SettingsClickListener;
import com.lib.StringResources;
import com.lib.Version;
import com.lib.XorStrings;

public final class SettingsActivity extends MasterDetailActivity {

    /**
     * Serves as both the group id and the item id of the only menu entry, so onOptionsItemSelected
     * can match the selection against this value.
     */
    private static final int MENU_ITEM_ID = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_ID:
                // Selecting the entry does no work by itself; what follows is left to the click
                // listener passed along with the dialog.
                showConfirmDialog();
                return true;
        }
        // Every other item id falls through to the base class handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(MENU_ITEM_ID, MENU_ITEM_ID, 0,
                StringResources.format(XorStrings.xorDecode(""), new Object[0]));
        return true;
    }

    /**
     * Steps run in order: refresh the engine display, drop cached rendered formulas, then save
     * engine state. This way the saved state is taken after the refresh.
     */
    public static void resetSettings() {
        CalculatorEngine.getInstance().refreshDisplay(true, false, false, false);
        FormulaRenderer.clearCache();
        CalculatorEngine.getInstance().saveState(true);
    }

    @Override
    public DetailFragment2 createFragment(String item) {
        return CheckPanel.newInstance(item);
    }

    @Override
    public BaseFragment createHeaders() {
        return CalculatorListFragment.newInstance();
    }

    private void showConfirmDialog() {
        AlertDialogFragment.showConfirm(this, Version.xorDecode(""), new SettingsClickListener(this));
    }
}
