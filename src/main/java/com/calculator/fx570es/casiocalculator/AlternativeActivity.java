package com.calculator.fx570es.casiocalculator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lib.PreferenceStore;
import com.lib.FormatHelper;
import com.lib.ViewUtils;

public class AlternativeActivity extends AppCompatActivity {

    public static boolean isCurrentActivity(Class<?> klass) {
        AlternativeActivity current = ViewUtils.getAlternativeActivity();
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
        ViewUtils.setAlternativeActivity(this);
        super.onCreate(savedInstanceState);
        if (shouldFinish()) {
            finish();
            return;
        }
        setTitle(FormatHelper.format(getTitle().toString(), new Object[0]));
        ViewUtils.applyImmersiveMode(getWindow());
        if (ViewUtils.getMainActivity() != null) {
            PreferenceStore prefs = ViewUtils.getMainActivity().getPrefs();
            prefs.setOrientationChanged(true);
            prefs.save();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewUtils.setAlternativeActivity(this);
        ViewUtils.applyImmersiveMode(getWindow());
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }

        return super.onSupportNavigateUp();
    }

    public boolean shouldFinish() {
        return ViewUtils.getMainActivity() == null || isFinishing();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            ViewUtils.applyImmersiveMode(getWindow());
        }
    }

    @Override
    public void onStart() {
        ViewUtils.setAlternativeActivity(this);
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewUtils.setAlternativeActivity((AlternativeActivity) null);
    }
}
