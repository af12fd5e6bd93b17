/*
 * On any click, ends the whole Java process at once with exit status 1 through System.exit, so no
 * further activity code runs after it.
 */
package com.lib;

import android.view.View;

import com.calculator.fx570es.casiocalculator.SendCrashReportActivity;

/**
 * Exit application
 */
public final class ExitOnClickListener implements View.OnClickListener {
    public final SendCrashReportActivity activity;

    public ExitOnClickListener(SendCrashReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        System.exit(1);
    }
}
