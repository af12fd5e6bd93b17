/*
 * Builds a rating prompt dialog: two centred text views in a scroll view, plus negative, neutral
 * and positive buttons, all with decoded text formatted through StringResources. The buttons are
 * created without listeners; a DialogButtonBinder is attached to run when the dialog shows. The
 * static decline, rate and snooze methods expose the private handlers to other classes. Each
 * handler updates the PreferenceStore and then dismisses the dialog.
 */
package com.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;

public final class RatingOwner extends AlertDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        AlertDialog dialog;

        builder = new AlertDialog.Builder(UiUtils.getMainActivity());
        CalculatorActivity activity = UiUtils.getMainActivity();

        // The same 15 dp pads the whole layout and the gap below the first text.
        int padding = (int) UiUtils.dpToPx(15);

        ScrollView scrollView = new ScrollView(activity);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setPadding(padding, padding, padding, padding);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        // The unit text comes from a different decoder depending on the normal-mode flag, and is
        // then merged into the first message.
        String unit = FeatureFlags.isModeNormal()
                ? SystemInfo.decodeString("")
                : XorStrings.xorDecode("");
        String raw = SystemInfo.decodeString("");

        String displayedUnit = StringResources.format(unit, "");

        TextView hint = new TextView(activity);
        hint.setText(StringResources.format(raw, displayedUnit));
        hint.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        hint.setGravity(Gravity.CENTER_HORIZONTAL);
        hint.setPadding(0, 0, 0, padding);
        layout.addView(hint, params);

        String rateMessage = XorStrings.xorDecode("");
        rateMessage = StringResources.format(rateMessage);

        TextView rate = new TextView(activity);
        rate.setText(rateMessage);
        rate.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        rate.setGravity(Gravity.CENTER_HORIZONTAL);
        rate.setPadding(0, 0, 0, 0);
        layout.addView(rate, params);

        scrollView.addView(layout);
        builder.setView(scrollView);

        String button = SystemInfo.decodeString("");

        builder.setNegativeButton(
                StringResources.format(button),
                null);

        builder.setNeutralButton(
                StringResources.format(XorStrings.xorDecode("")),
                null);

        builder.setPositiveButton(
                StringResources.format(SystemInfo.decodeString("")), null);

        dialog = builder.create();

        dialog.setOnShowListener(new DialogButtonBinder(this, dialog));
        return dialog;
    }

    /**
     * Leaves the rating window enabled and records the current time as the last appeal.
     */
    private void snoozeRating() {

        PreferenceStore prefs = UiUtils.getMainActivity().getPrefs();
        prefs.setRatingWindowDisabled(false);
        prefs.setLastRateAppealTime(System.currentTimeMillis());

        dismiss();
    }


    /**
     * Opens a different page depending on the normal-mode flag, disables the rating window, and
     * records the time.
     */
    private void rateNow() {
        if (FeatureFlags.isModeNormal()) {
            UiUtils.openSupportPage();
        } else {
            UiUtils.openHomePage();
        }

        PreferenceStore prefs = UiUtils.getMainActivity().getPrefs();
        prefs.setRatingWindowDisabled(true);
        prefs.setLastRateAppealTime(System.currentTimeMillis());

        dismiss();
    }


    /**
     * Disables the rating window without updating the last appeal time.
     */
    private void declineRating() {
        PreferenceStore prefs = UiUtils.getMainActivity().getPrefs();
        prefs.setRatingWindowDisabled(true);

        dismiss();
    }

    public static void decline(RatingOwner ownerObj) {
        ownerObj.declineRating();
    }

    public static void rate(RatingOwner ownerObj) {
        ownerObj.rateNow();
    }

    public static void snooze(RatingOwner ownerObj) {
        ownerObj.snoozeRating();
    }
}
