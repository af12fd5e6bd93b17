/*
 * Checks the crash-report path end to end under Robolectric: it builds a report string from an
 * exception, starts the report screen with that string as an intent extra, and checks that the
 * layout holds one child before and after re-creation. It then sends the report and checks that
 * the exception text reaches the outgoing intent.
 */
package com.calculator.fx570es.casiocalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.lib.LifecycleLogger;
import com.lib.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void reportScreenSendsTheExceptionText() {
        // Registers a built, unstarted calculator activity with UiUtils before any report is
        // produced.
        UiUtils.setMainActivity(Robolectric.buildActivity(CalculatorActivity.class).get());
        String report = LifecycleLogger.stackTraceReport(new IllegalStateException("broken key"));
        assertTrue(report.contains("broken key"));

        Intent start = new Intent(RuntimeEnvironment.getApplication(), SendCrashReportActivity.class);
        start.putExtra("CRASH_REPORT_DATA", report);
        // setup() runs create, start and resume, so the layout exists before it is queried.
        ActivityController<SendCrashReportActivity> controller = Robolectric.buildActivity(SendCrashReportActivity.class, start).setup();
        SendCrashReportActivity screen = controller.get();
        ViewGroup layout = screen.findViewById(R.id.crashReportLayout);
        assertEquals(1, layout.getChildCount());
        // recreate() rebuilds the activity, as a rotation would; a count of one again shows the
        // child is not added twice.
        ViewGroup rotated = controller.recreate().get().findViewById(R.id.crashReportLayout);
        assertEquals(1, rotated.getChildCount());
        // The reference is fetched again because recreate() hands back a new activity instance.
        screen = controller.get();

        SendCrashReportActivity.sendReport(screen, "", screen.getIntent().getStringExtra("CRASH_REPORT_DATA"));
        // The Robolectric shadow records started intents instead of launching them, so the test
        // can read the extras.
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertTrue(sent.getExtras().toString().contains("broken key"));
    }
}
