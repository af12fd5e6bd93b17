/*
 * Opens the upgrade screen from the main activity unless one is already current, passing the
 * caller's source tag and an optional message. On creation the screen logs the source, shows the
 * message if it is not empty, and attaches the button's click listener.
 */
package com.calculator.fx570es.casiocalculator.view.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.AlternativeActivity;
import com.calculator.fx570es.casiocalculator.R;
import com.lib.LifecycleLogger;
import com.lib.UiUtils;
import com.lib.UpgradeClickListener;

/**
 * The upgrade screen: shows the message it was opened with and a button that opens the store page
 * by intent ({@link UpgradeClickListener}). It changes nothing in the app: the free mode stays.
 */
public final class UpgradeActivity extends AlternativeActivity {
    public static final String EXTRA_SOURCE = "ua.source";
    public static final String EXTRA_MESSAGE = "ua.message";

    public static void launch(String source) {
        // Without a message, the screen keeps the text its layout gives.
        launch(source, null);
    }

    public static void launch(String source, String message) {
        // Returns when an UpgradeActivity is already current, so repeated calls do not stack
        // screens.
        if (AlternativeActivity.isCurrentActivity(UpgradeActivity.class)) {
            return;
        }

        // The intent is built from, and started on, the main activity, so callers need no Context
        // of their own.
        Activity activity = UiUtils.getMainActivity();
        Intent intent = new Intent(activity, UpgradeActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_MESSAGE, message);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (shouldFinish()) {
            return;
        }

        setContentView(R.layout.activity_upgrade);

        final Intent intent = getIntent();
        // The source tag is only logged; it changes nothing on the screen.
        LifecycleLogger.appendText(intent.getStringExtra(EXTRA_SOURCE));

        String message = intent.getStringExtra(EXTRA_MESSAGE);
        // A null or empty message leaves the layout's own text in place.
        if (message != null && message.length() > 0) {
            ((TextView) findViewById(R.id.upgradeMessage)).setText(message);
        }

        findViewById(R.id.upgradeButton).setOnClickListener(new UpgradeClickListener(this));
    }
}
