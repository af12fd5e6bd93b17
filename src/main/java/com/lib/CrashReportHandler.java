/*
 * Handles uncaught exceptions by opening SendCrashReportActivity with the error's stack trace
 * report as an extra, then ending the process.
 */
package com.lib;

import android.content.Intent;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;
import com.calculator.fx570es.casiocalculator.SendCrashReportActivity;

public final class CrashReportHandler
        implements Thread.UncaughtExceptionHandler {

    public final CalculatorActivity activity;

    public CrashReportHandler(CalculatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Intent intent = new Intent(activity, SendCrashReportActivity.class);
        intent.setFlags(335577088);
        // Saves the system report and sets the activity's pending flag only when the flag is not
        // already set, so later crashes skip the save while the flag stays set.
        if (!CalculatorActivity.getPendingFlag(activity)) {
            SystemInfo.saveReport();
            CalculatorActivity.setPendingFlag(activity, true);
        }

        intent.putExtra("CRASH_REPORT_DATA", LifecycleLogger.stackTraceReport(error));
        activity.startActivity(intent);
        // The process exits right after the report screen is started, so the failing state does
        // not go on running.
        System.exit(1);
    }

}
