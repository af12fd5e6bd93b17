package com.calculator.fx570es.casiocalculator;

import static org.junit.Assert.assertEquals;

import com.lib.CalcMode;
import com.lib.FeatureFlags;
import com.lib.PreferenceStore;
import com.lib.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchStateTest {
    private CalculatorActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CalculatorActivity.class).get();
        // Built with get() only, so onCreate has not run; setupLaunchState is called by hand in
        // each test.
        UiUtils.setMainActivity(activity);
    }

    @Test
    public void preferencesAreReadBackOnTheNextStart() {
        PreferenceStore prefs = new PreferenceStore();
        prefs.setFreeStartCount(7);
        prefs.setLastDemoVersionStart(1234L);
        prefs.save();

        // A new store that loads, so the values must come back from storage and not from the
        // object that set them.
        PreferenceStore next = new PreferenceStore();
        next.load();
        assertEquals(7, next.getFreeStartCount());
        assertEquals(1234L, next.getLastDemoVersionStart());
    }

    @Test
    public void trialEndsAfterItsDaysAndCountsFreeStarts() {
        // A first launch starts in FRESH with no free starts counted.
        activity.setupLaunchState();
        assertEquals(CalcMode.FRESH, FeatureFlags.getCurrentMode());
        PreferenceStore prefs = activity.getPrefs();
        assertEquals(0, prefs.getFreeStartCount());

        // A second start within the trial keeps its first day.
        long firstDay = prefs.getLastDemoVersionStart();
        // Saved so the next setupLaunchState has this first day to read back.
        prefs.save();
        activity.setupLaunchState();
        assertEquals(firstDay, activity.getPrefs().getLastDemoVersionStart());
        assertEquals(CalcMode.FRESH, FeatureFlags.getCurrentMode());

        // Thirty days later the trial is over.
        activity.getPrefs().setLastDemoVersionStart(System.currentTimeMillis() - 30L * 86400000L);
        // The start set just above lies 30 × 86,400,000 = 2,592,000,000 ms back; the L suffixes
        // keep it in long, as it passes int's 2,147,483,647.
        activity.getPrefs().save();
        activity.setupLaunchState();
        assertEquals(CalcMode.ESTABLISHED, FeatureFlags.getCurrentMode());
        // The launch after the trial ended counts as the first free start.
        assertEquals(1, activity.getPrefs().getFreeStartCount());
    }
}
