/*
 * Builds an alert dialog with a title, two paragraphs and a checkbox inside a scroll view. Every
 * string comes from StringResources, and every view is created with the main activity from
 * UiUtils. onPositiveClick stores the checkbox state in preferences and dismisses the dialog;
 * onNegativeClick stores it, calls StateFileStorage.launchPro and then dismisses. The checkbox
 * state survives recreation through the instance bundle, under a single key.
 */
package com.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;

public final class ResultPanel extends AlertDialogFragment {
    private static final String EMPTY_STRING = "";
    private CheckBox checkBox;

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // A null bundle returns at once, so the superclass saves nothing either.
        if (bundle == null) {
            return;
        }
        // checkBox is set only once onCreateDialog has run; before that there is nothing to save.
        if (this.checkBox != null) {
            bundle.putBoolean(EMPTY_STRING, this.checkBox.isChecked());
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UiUtils.getMainActivity());
        CalculatorActivity mainActivity = UiUtils.getMainActivity();
        // 15 dp converted to pixels, used as the layout's padding and as the gap under each
        // paragraph.
        int dpToPx = (int) UiUtils.dpToPx(15.0f);
        builder.setTitle(StringResources.format(EventGroup.decodeText(""), new Object[0]));
        ScrollView scrollView = new ScrollView(mainActivity);
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        // 1 is LinearLayout.VERTICAL; the -1 and -2 below are a MATCH_PARENT width and a
        // WRAP_CONTENT height.
        linearLayout.setOrientation(1);
        linearLayout.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        TextView textView = new TextView(mainActivity);
        textView.setText(StringResources.format(DisplayElement.decodeString(""), new Object[0]));
        textView.setTextAppearance(mainActivity, android.R.style.TextAppearance_Medium);
        textView.setGravity(Gravity.LEFT);
        textView.setPadding(0, 0, 0, dpToPx);
        linearLayout.addView(textView, layoutParams);
        TextView textView2 = new TextView(mainActivity);
        textView2.setText(StringResources.format(EventGroup.decodeText(""), new Object[0]));
        textView2.setTextAppearance(mainActivity, android.R.style.TextAppearance_Medium);
        textView2.setGravity(Gravity.LEFT);
        textView2.setPadding(0, 0, 0, dpToPx);
        linearLayout.addView(textView2, layoutParams);
        this.checkBox = new CheckBox(mainActivity);
        this.checkBox.setText(StringResources.format(DisplayElement.decodeString(""), new Object[0]));
        this.checkBox.setTextAppearance(mainActivity, android.R.style.TextAppearance_Medium);
        linearLayout.addView(this.checkBox);
        scrollView.addView(linearLayout);
        builder.setView(scrollView);
        // No click listener is set here; the show listener created below is given this panel and
        // the dialog.
        builder.setPositiveButton(StringResources.format(EventGroup.decodeText(""), new Object[0]), null);
        builder.setNegativeButton(StringResources.format(DisplayElement.decodeString(""), new Object[0]), null);
        AlertDialog create = builder.create();
        create.setOnShowListener(new DialogShowListener4(this, create));
        if (bundle != null) {
            // Runs after the checkbox has been created, so the saved state replaces its default.
            ViewFactory.restoreCheckBox(bundle, this.checkBox, EMPTY_STRING);
        }
        return create;
    }

    /**
     * Reads checkBox, so onCreateDialog must have run first; the flag is set on the preferences
     * and then written with save().
     */
    private void saveCheckState() {
        boolean isChecked = this.checkBox.isChecked();
        PreferenceStore prefs = UiUtils.getMainActivity().getPrefs();
        prefs.setLaunchProDismissed(isChecked);
        prefs.save();
    }

    private void saveAndDismiss() {
        saveCheckState();
        dismiss();
    }

    private void saveAndRestart() {
        saveCheckState();
        StateFileStorage.launchPro(getDialog().getContext());
        dismiss();
    }

    public static void onPositiveClick(ResultPanel panel) {
        panel.saveAndDismiss();
    }

    public static void onNegativeClick(ResultPanel panel) {
        panel.saveAndRestart();
    }

    /** The negative button (ResultPanelClickListener). */
    public static void handleClick(ResultPanel panel) {
        onNegativeClick(panel);
    }
}
