/*
 * Shows a dialog for picking the calculator mode from three checkable items, plus a two-way radio
 * choice stored as the status bar setting. onCreateDialog builds the mode items and then the
 * radios, restores their saved checks and attaches DialogShowListener7. The static handleConfirm,
 * handleCancel and handleRadioChange let outside code reach the private commit, cancel and enable
 * logic. Confirming writes the status bar choice to ConstantMemory, switches the activity layout
 * to the chosen mode and dismisses the dialog. The second radio is enabled only while the LOW item
 * is selected.
 */
package com.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.google.firebase.R;

public final class ReviewHost extends AlertDialogFragment {

    /**
     * Shared selection callback of the three mode items; its checked item is what
     * onSaveInstanceState stores.
     */
    private CheckableGroup modeHolder;
    private RadioGroup modeRadioGroup;
    private RadioButton firstModeRadio;
    private RadioButton secondModeRadio;
    private CheckableItemView normalModeItem;
    private CheckableItemView lowModeItem;
    private CheckableItemView tileModeItem;
    /**
     * ConstantMemory instance fetched in onCreateDialog, then read by the radio setup and written
     * by commitSelection.
     */
    private ConstantMemory settings;

    private static final String EMPTY_STATE_KEY = "";
    private static final String EMPTY_VALUE_KEY = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LifecycleLogger.appendText(BuildInfo.decodeString(""));

        CalculatorActivity activity = UiUtils.getMainActivity();
        settings = ConstantMemory.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(
                StringResources.format(KeypadFactory.xorDecode(""), new Object[0]));

        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(1);

        ScrollView scrollView = new ScrollView(activity);
        // createContentView runs here, so the mode items and the radio group exist before the
        // restore calls below touch them.
        scrollView.addView(createContentView());
        rootLayout.addView(scrollView);

        LinearLayout buttonContainer = new LinearLayout(activity);
        buttonContainer.setOrientation(0);
        buttonContainer.setWeightSum(2.0f);
        rootLayout.addView(buttonContainer);

        builder.setView(rootLayout);
        // Both buttons get null listeners; the show listener attached next receives the dialog.
        builder.setPositiveButton(
                StringResources.format(BuildInfo.decodeString(""), new Object[0]),
                null);
        builder.setNegativeButton(
                StringResources.format(KeypadFactory.xorDecode(""), new Object[0]),
                null);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener7(this, dialog));

        // Restoring after the views are built lets a recreated dialog show the earlier checks
        // instead of the defaults set during construction.
        ViewFactory.restoreRadio(savedInstanceState, modeHolder, EMPTY_STATE_KEY);
        ViewFactory.restoreRadioGroup(savedInstanceState, modeRadioGroup, EMPTY_STATE_KEY);

        return dialog;
    }

    private void addRadioOptions(ViewGroup parent) {
        CalculatorActivity activity = UiUtils.getMainActivity();
        ViewFactory.createHeader(parent, EMPTY_VALUE_KEY);

        modeRadioGroup = new RadioGroup(activity);

        firstModeRadio = new RadioButton(activity);
        firstModeRadio.setId(2131230792);
        firstModeRadio.setText(
                StringResources.format(BuildInfo.decodeString(""), new Object[0]));
        firstModeRadio.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        modeRadioGroup.addView(firstModeRadio);

        secondModeRadio = new RadioButton(activity);
        secondModeRadio.setId(2131230791);
        secondModeRadio.setText(
                StringResources.format(KeypadFactory.xorDecode(""), new Object[0]));
        secondModeRadio.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        modeRadioGroup.addView(secondModeRadio);

        parent.addView(modeRadioGroup);

        // The initial radio comes from the stored status bar setting: on checks the second radio,
        // off checks the first.
        if (settings.isStatusBar()) {
            secondModeRadio.setChecked(true);
        } else {
            firstModeRadio.setChecked(true);
        }

        // Runs once at setup so the second radio's enabled state matches the initial mode;
        // handleRadioChange calls the same method later.
        updateSecondRadioEnabled();
    }

    private void addModeItems(ViewGroup parent) {
        CalculatorActivity activity = UiUtils.getMainActivity();
        ViewFactory.createHeader(parent, EMPTY_VALUE_KEY);

        // 7 dp bottom margin, applied to the first two items only; the third is added without
        // these params.
        int margin = (int) UiUtils.dpToPx(7.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(0, 0, 0, margin);

        // A single CheckableGroup is set as the selection callback of all three items.
        modeHolder = new CheckableGroup();

        normalModeItem = new CheckableItemView(activity);
        normalModeItem.setId(2131230821);
        normalModeItem.setIconResource(R.drawable.notification_template_icon_bg);
        normalModeItem.setTitleText(
                StringResources.format(KeypadFactory.xorDecode(""), new Object[0]));
        normalModeItem.setSecondaryText(
                StringResources.format(BuildInfo.decodeString(""), new Object[0]));
        normalModeItem.setSelectionCallback(modeHolder);
        parent.addView(normalModeItem, params);

        lowModeItem = new CheckableItemView(activity);
        lowModeItem.setId(2131230822);
        lowModeItem.setIconResource(R.drawable.notification_template_icon_low_bg);
        lowModeItem.setTitleText(
                StringResources.format(KeypadFactory.xorDecode(""), new Object[0]));
        lowModeItem.setSecondaryText(
                StringResources.format(BuildInfo.decodeString(""), new Object[0]));

        // The LOW item's title wraps unless FeatureFlags.isModeShiftOrNormal is true.
        if (!FeatureFlags.isModeShiftOrNormal()) {
            lowModeItem.wrapTitle();
        }

        lowModeItem.setSelectionCallback(modeHolder);
        parent.addView(lowModeItem, params);

        tileModeItem = new CheckableItemView(activity);
        tileModeItem.setId(2131230824);
        tileModeItem.setIconResource(R.drawable.notification_tile_bg);
        tileModeItem.setTitleText(
                StringResources.format(KeypadFactory.xorDecode(""), new Object[0]));
        tileModeItem.setSecondaryText(
                StringResources.format(BuildInfo.decodeString(""), new Object[0]));
        tileModeItem.setSelectionCallback(modeHolder);
        parent.addView(tileModeItem);

        CalculatorMode currentMode = CalculatorEngine.getInstance().getCalculatorMode();
        // BASIC checks the first item, FX the second and RPN the third. Any other mode leaves all
        // three unchecked, and getSelectedMode then falls back to the engine's mode.
        switch (currentMode) {
            case BASIC:
                normalModeItem.setChecked(true);
                break;
            case FX:
                lowModeItem.setChecked(true);
                break;
            case RPN:
                tileModeItem.setChecked(true);
                break;
        }

        // Listeners are added after the initial check, so that setChecked call does not reach the
        // adapter.
        HostEventAdapter listener = new HostEventAdapter(this);
        normalModeItem.setCheckedChangeListener(listener);
        lowModeItem.setCheckedChangeListener(listener);
        tileModeItem.setCheckedChangeListener(listener);
    }

    private void commitSelection() {
        CalculatorMode mode = getSelectedMode();
        // True when the second radio is checked.
        boolean statusBar = secondModeRadio.isChecked();

        // The status bar choice is saved before switchLayout, which receives the stored layout and
        // volume setting along with the chosen mode.
        settings.setStatusBar(statusBar);
        UiUtils.getMainActivity().switchLayout(
                settings.getLayout(), mode, settings.isVolumeOn());

        LifecycleLogger.appendText(new StringBuilder(0).
                append(KeypadFactory.xorDecode(""))
                .append(mode)
                .append(BuildInfo.decodeString(""))
                .append(statusBar ? KeypadFactory.xorDecode("") : BuildInfo.decodeString(""))
                .toString()
        );

        dismissSafely();
    }

    private CalculatorMode getSelectedMode() {
        // The first checked item wins, tested in the order NORMAL, LOW, TILE.
        if (normalModeItem.isChecked()) {
            return CalculatorMode.NORMAL;
        } else if (lowModeItem.isChecked()) {
            return CalculatorMode.LOW;
        } else if (tileModeItem.isChecked()) {
            return CalculatorMode.TILE;
        } else {
            return CalculatorEngine.getInstance().getCalculatorMode();
        }
    }

    private void logAndDismiss() {
        LifecycleLogger.appendText(KeypadFactory.xorDecode(""));
        dismissSafely();
    }

    private View createContentView() {
        // Mode items are added before the radios because addRadioOptions ends in
        // updateSecondRadioEnabled, which reads the mode items.
        LinearLayout layout = ViewFactory.createColumnLayout(getActivity());

        addModeItems(layout);
        addRadioOptions(layout);

        return layout;
    }

    public static void handleCancel(ReviewHost dialog) {
        dialog.logAndDismiss();
    }

    public static void handleRadioChange(ReviewHost dialog) {
        dialog.updateSecondRadioEnabled();
    }

    public static void handleConfirm(ReviewHost dialog) {
        dialog.commitSelection();
    }

    private void updateSecondRadioEnabled() {
        // Only LOW enables the second radio. Disabling it leaves its checked state as it was, and
        // commitSelection still reads that state.
        boolean enabled = getSelectedMode() == CalculatorMode.LOW;
        secondModeRadio.setEnabled(enabled);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }

        // The checked mode item is cast to View to store its id; the radio group gives the id of
        // its checked button, or -1 when none is checked.
        outState.putInt(EMPTY_STATE_KEY, ((View) modeHolder.getCheckedItem()).getId());
        outState.putInt(EMPTY_VALUE_KEY, modeRadioGroup.getCheckedRadioButtonId());
        super.onSaveInstanceState(outState);
    }
}
