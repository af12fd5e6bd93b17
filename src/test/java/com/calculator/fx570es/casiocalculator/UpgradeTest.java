package com.calculator.fx570es.casiocalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calculator.fx570es.casiocalculator.view.upgrade.UpgradeActivity;
import com.lib.CalcMode;
import com.lib.FeatureFlags;
import com.lib.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void upgradeOpensTheStoreAndLeavesTheFreeMode() {
        CalculatorActivity main = Robolectric.buildActivity(CalculatorActivity.class).get();
        UiUtils.setMainActivity(main);
        main.setupLaunchState();
        CalcMode mode = FeatureFlags.getCurrentMode();

        // The started intent is read from the main activity's shadow, so launch must go through
        // the activity registered above.
        UpgradeActivity.launch("test");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the recorded intent so the screen gets whatever extras launch put in it.
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, opened).setup().get();
        View button = screen.findViewById(R.id.upgradeButton);
        assertNotNull(button);
        button.performClick();
        // Clicking upgrade must leave the mode as the launch setup made it, and it is never DEBUG.
        assertEquals(mode, FeatureFlags.getCurrentMode());
        assertFalse(FeatureFlags.getCurrentMode() == CalcMode.DEBUG);
    }
}
