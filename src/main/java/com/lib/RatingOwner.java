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

        builder = new AlertDialog.Builder(ViewUtils.getMainActivity());
        CalculatorActivity activity = ViewUtils.getMainActivity();

        int padding = (int) ViewUtils.dpToPx(15);

        ScrollView scrollView = new ScrollView(activity);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setPadding(padding, padding, padding, padding);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        String unit = FeatureFlags.isModeNormal()
                ? StringLookupA.decodeString("")
                : ResourceKey.xorDecode("");
        String raw = StringLookupA.decodeString("");

        String displayedUnit = FormatHelper.format(unit, "");

        TextView hint = new TextView(activity);
        hint.setText(FormatHelper.format(raw, displayedUnit));
        hint.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        hint.setGravity(Gravity.CENTER_HORIZONTAL);
        hint.setPadding(0, 0, 0, padding);
        layout.addView(hint, params);

        String rateMessage = ResourceKey.xorDecode("");
        rateMessage = FormatHelper.format(rateMessage);

        TextView rate = new TextView(activity);
        rate.setText(rateMessage);
        rate.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        rate.setGravity(Gravity.CENTER_HORIZONTAL);
        rate.setPadding(0, 0, 0, 0);
        layout.addView(rate, params);

        scrollView.addView(layout);
        builder.setView(scrollView);

        String button = StringLookupA.decodeString("");

        builder.setNegativeButton(
                FormatHelper.format(button),
                null);

        builder.setNeutralButton(
                FormatHelper.format(ResourceKey.xorDecode("")),
                null);

        builder.setPositiveButton(
                FormatHelper.format(StringLookupA.decodeString("")), null);

        dialog = builder.create();

        dialog.setOnShowListener(new DialogButtonBinder(this, dialog));
        return dialog;
    }

    private void snoozeRating() {

        PreferenceStore prefs = ViewUtils.getMainActivity().getPrefs();
        prefs.setRatingWindowDisabled(false);
        prefs.setLastRateAppealTime(System.currentTimeMillis());

        dismiss();
    }


    private void rateNow() {
        if (FeatureFlags.isModeNormal()) {
            ViewUtils.openSupportPage();
        } else {
            ViewUtils.openHomePage();
        }

        PreferenceStore prefs = ViewUtils.getMainActivity().getPrefs();
        prefs.setRatingWindowDisabled(true);
        prefs.setLastRateAppealTime(System.currentTimeMillis());

        dismiss();
    }


    private void declineRating() {
        PreferenceStore prefs = ViewUtils.getMainActivity().getPrefs();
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
