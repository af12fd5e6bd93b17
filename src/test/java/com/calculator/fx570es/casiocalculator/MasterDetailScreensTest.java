package com.calculator.fx570es.casiocalculator;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.calculator.fx570es.casiocalculator.view.help.HelpActivity;
import com.calculator.fx570es.casiocalculator.view.settings.SettingsActivity;
import com.lib.CalculatorListFragment;
import com.lib.OptionsFragment;
import com.lib.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasterDetailScreensTest {

    @Before
    public void startMain() {
        // Each screen is built only after a main activity is registered and its launch state set.
        CalculatorActivity main = Robolectric.buildActivity(CalculatorActivity.class).get();
        UiUtils.setMainActivity(main);
        main.setupLaunchState();
    }

    @Test
    public void settingsShowTheirHeaders() {
        // setup() runs create, start and resume, so the header fragment is attached by the time it
        // is looked up.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Fragment headers = settings.getSupportFragmentManager().findFragmentById(R.id.fragment_settings_root);
        assertTrue(headers instanceof CalculatorListFragment);
    }

    @Test
    public void helpShowsItsHeaders() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Help uses the same root container id as settings but must hold an OptionsFragment, not a
        // CalculatorListFragment.
        Fragment headers = help.getSupportFragmentManager().findFragmentById(R.id.fragment_settings_root);
        assertTrue(headers instanceof OptionsFragment);
    }
}
