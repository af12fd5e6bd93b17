/*
 * Base activity for secondary screens. It registers itself with UiUtils as the alternative
 * activity in onCreate, onStart and onResume, and clears that registration in onPause, so
 * isCurrentActivity can tell which screen is in front. It finishes at creation when no main
 * activity is registered. It reapplies immersive mode on create, on resume and when the window
 * regains focus. The home button maps to back navigation, and the up action pops the fragment back
 * stack first.
 */
package com.calculator.fx570es.casiocalculator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lib.PreferenceStore;
import com.lib.StringResources;
import com.lib.UiUtils;

public class AlternativeActivity extends AppCompatActivity {

    /**
     * Compares the exact class, so a subclass of klass does not match. Returns false whenever no
     * alternative activity is registered, for example after onPause.
     */
    public static boolean isCurrentActivity(Class<?> klass) {
        AlternativeActivity current = UiUtils.getAlternativeActivity();
        return current != null && current.getClass().equals(klass);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the reference is set even when shouldFinish then
        // closes this activity.
        UiUtils.setAlternativeActivity(this);
        super.onCreate(savedInstanceState);
        if (shouldFinish()) {
            finish();
            return;
        }
        setTitle(StringResources.format(getTitle().toString(), new Object[0]));
        UiUtils.applyImmersiveMode(getWindow());
        // Sets the same orientation-changed flag that CalculatorActivity.onSaveInstanceState sets
        // while an alternative activity is registered, and saves it at once.
        if (UiUtils.getMainActivity() != null) {
            PreferenceStore prefs = UiUtils.getMainActivity().getPrefs();
            prefs.setOrientationChanged(true);
            prefs.save();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtils.setAlternativeActivity(this);
        UiUtils.applyImmersiveMode(getWindow());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation pops the fragment back stack while it has entries, and defers to the
        // default up behaviour only when the stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }

        return super.onSupportNavigateUp();
    }

    public boolean shouldFinish() {
        return UiUtils.getMainActivity() == null || isFinishing();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            UiUtils.applyImmersiveMode(getWindow());
        }
    }

    @Override
    public void onStart() {
        UiUtils.setAlternativeActivity(this);
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause, so isCurrentActivity and CalculatorActivity.onSaveInstanceState see no
        // alternative screen once this one leaves the foreground.
        UiUtils.setAlternativeActivity((AlternativeActivity) null);
    }
}
