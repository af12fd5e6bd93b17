/*
 * Click handler that sends every click on its view to the given SendCrashReportActivity by calling
 * sendReportAndExit, whichever view was clicked.
 */
package com.lib;

import android.view.View;

import com.calculator.fx570es.casiocalculator.SendCrashReportActivity;

public final class CrashReportClickListener implements View.OnClickListener {
    public final SendCrashReportActivity activity;

    public CrashReportClickListener(SendCrashReportActivity target) {
        this.activity = target;
    }

    @Override
    public void onClick(View view) {
        activity.sendReportAndExit();
    }
}
