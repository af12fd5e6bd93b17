/*
 * Builds and runs a dialog for choosing the calculator's screen layout. It offers three checkable
 * options (small mobile, mobile and tablet) that share one CheckableGroup, plus a multiline
 * checkbox on large screens only. Each change recomputes a summary text chosen by the selection.
 * Applying hands the selected layout, the engine's calculator mode and the multiline flag to the
 * main activity, then dismisses. onCreateDialog drives the build, and the static methods let
 * listener classes reach the private update, close and apply steps.
 */
package com.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;
import com.calculator.fx570es.casiocalculator.utils.Layout;
import com.google.firebase.R;

public final class LayoutSettingsDialog extends AlertDialogFragment {
    /**
     * The suitableFor keys name summary texts, which are resolved through StringResources.format.
     * LAYOUT_KEY and MULTILINE_DISPLAY_KEY also serve as keys in the saved state bundle, and the
     * multiline key also labels the checkbox.
     */
    private static final String SUITABLE_BIG_TABLET_KEY = "layout.suitableFor.bigTablet";
    private static final String SUITABLE_MOBILE_KEY = "layout.suitableFor.mobile";
    private static final String MULTILINE_DISPLAY_KEY = "layout.multilineDisplay";
    private static final String SUITABLE_SMALL_MOBILE_KEY = "layout.suitableFor.smallMobile";
    private static final String LAYOUT_KEY = "layout.layout";
    private static final String SUITABLE_TABLET_KEY = "layout.suitableFor.tablet";
    private CheckableItemView smallMobileRadio;
    private CheckableItemView tabletRadio;
    private CheckableItemView mobileRadio;
    /**
     * Stays null unless isLargeScreenDevice is true, so every use checks for null first.
     */
    private CheckBox multilineCheckBox;
    private TextView summaryView;
    /**
     * Set in onCreateDialog before the content is built, because buildLayoutOptions reads the
     * saved layout from it.
     */
    private ConstantMemory settings;
    /**
     * Shared by the three options; onSaveInstanceState reads the checked one from it.
     */
    private CheckableGroup selectionHolder;

    private View createContentView() {
        LinearLayout root = ViewFactory.createColumnLayout(getActivity());

        // Options are built before the summary view, so the summary header and text sit below
        // them.
        buildLayoutOptions(root);
        buildSummaryView(root);

        return root;
    }

    private void buildLayoutOptions(ViewGroup parent) {
        CalculatorActivity activity = UiUtils.getMainActivity();
        ViewFactory.createHeader(parent, "");
        int padding = (int) UiUtils.dpToPx(7.0f);
        // These params add a 7 dp bottom margin. The tablet option is added without them, so the
        // last option has no gap below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, padding);
        selectionHolder = new CheckableGroup();

        smallMobileRadio = new CheckableItemView(activity);
        smallMobileRadio.setId(R.id.layout_sw_small);
        smallMobileRadio.setIconResource(R.drawable.notification_icon_background);
        smallMobileRadio.setTitleText(StringResources.format(CalculationTask.xorDecode(""), new Object[0]));
        smallMobileRadio.setSecondaryText(StringResources.format(StringDecoder.decode(""), new Object[0]));
        smallMobileRadio.setSelectionCallback(selectionHolder);
        parent.addView(smallMobileRadio, params);

        mobileRadio = new CheckableItemView(activity);
        mobileRadio.setId(R.id.layout_sw_m);
        mobileRadio.setIconResource(R.drawable.notification_bg_normal);
        mobileRadio.setTitleText(StringResources.format(CalculationTask.xorDecode(""), new Object[0]));
        mobileRadio.setSecondaryText(StringResources.format(StringDecoder.decode(""), new Object[0]));
        mobileRadio.setSelectionCallback(selectionHolder);
        parent.addView(mobileRadio, params);

        tabletRadio = new CheckableItemView(activity);
        tabletRadio.setId(R.id.layout_sw_l);
        tabletRadio.setIconResource(R.drawable.notification_bg_normal_pressed);
        tabletRadio.setTitleText(StringResources.format(CalculationTask.xorDecode(""), new Object[0]));
        tabletRadio.setSecondaryText(StringResources.format(StringDecoder.decode(""), new Object[0]));
        tabletRadio.setSelectionCallback(selectionHolder);
        parent.addView(tabletRadio);

        // Preselects the saved layout. Both mobile orientations map to the single mobile option,
        // and any other value leaves all three unchecked.
        switch (settings.getLayout()) {
            case SMALL_MOBILE:
                smallMobileRadio.setChecked(true);
                break;
            case MOBILE_PORTRAIT:
                mobileRadio.setChecked(true);
                break;
            case MOBILE_LANDSCAPE:
                mobileRadio.setChecked(true);
                break;
            case TABLET:
                tabletRadio.setChecked(true);
                break;
        }

        // On large screens, a spacer with 15 dp top padding separates the checkbox from the
        // options.
        if (isLargeScreenDevice()) {
            int dummyPadding = (int) UiUtils.dpToPx(15.0f);
            FrameLayout section = new FrameLayout(activity);
            section.setPadding(0, dummyPadding, 0, 0);
            parent.addView(section);

            multilineCheckBox = new CheckBox(activity);
            multilineCheckBox.setText(StringResources.format(MULTILINE_DISPLAY_KEY, new Object[0]));
            multilineCheckBox.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
            multilineCheckBox.setChecked(settings.isVolumeOn());
            parent.addView(multilineCheckBox);
        }

        // Listeners are attached only after the preselection above. This keeps the preselection
        // from calling updateSummary while summaryView, created later by buildSummaryView, is
        // still null.
        DialogChangeListener changeListener = new DialogChangeListener(this);
        smallMobileRadio.setCheckedChangeListener(changeListener);
        mobileRadio.setCheckedChangeListener(changeListener);
        tabletRadio.setCheckedChangeListener(changeListener);

        if (multilineCheckBox != null) {
            SwitchCheckListener checkListener = new SwitchCheckListener(this);
            multilineCheckBox.setOnCheckedChangeListener(checkListener);
        }
    }

    private String getSuitableForKey() {
        Layout layout = getSelectedLayout();
        boolean multiline = multilineCheckBox != null && multilineCheckBox.isChecked();
        // Multiline moves the summary up one device class: small mobile reads as mobile, mobile as
        // tablet, and tablet as big tablet. For example, tablet with the box checked gives
        // SUITABLE_BIG_TABLET_KEY.
        if (layout == Layout.SMALL_MOBILE) {
            if (multiline) {
                return SUITABLE_MOBILE_KEY;
            }
            return SUITABLE_SMALL_MOBILE_KEY;
        }
        if ((layout == Layout.MOBILE_PORTRAIT) || (layout == Layout.MOBILE_LANDSCAPE)) {
            if (multiline) {
                return SUITABLE_TABLET_KEY;
            }
            return SUITABLE_MOBILE_KEY;
        }
        if (layout == Layout.TABLET) {
            if (multiline) {
                return SUITABLE_BIG_TABLET_KEY;
            }
            return SUITABLE_TABLET_KEY;
        }
        // Reached only when getSelectedLayout yields a layout outside these four, which can come
        // only from the saved settings.
        Assertions.fail(StringDecoder.decode(""));
        return null;
    }

    private Layout getSelectedLayout() {
        // Options are tested in the order small, mobile, tablet, so the first checked one wins.
        if (smallMobileRadio.isChecked()) {
            return Layout.SMALL_MOBILE;
        }
        if (mobileRadio.isChecked()) {
            // The mobile option has no orientation of its own, so the device's current orientation
            // decides between portrait and landscape.
            if (UiUtils.isPortrait()) {
                return Layout.MOBILE_PORTRAIT;
            }
            return Layout.MOBILE_LANDSCAPE;
        }
        if (tabletRadio.isChecked()) {
            return Layout.TABLET;
        }
        // With nothing checked, the saved layout is returned unchanged.
        return settings.getLayout();
    }

    private void buildSummaryView(ViewGroup parent) {
        CalculatorActivity activity = UiUtils.getMainActivity();
        ViewFactory.createHeader(parent, StringDecoder.decode(""));
        summaryView = new TextView(activity);
        summaryView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        parent.addView(summaryView);
    }

    private void updateSummary() {
        // The key is resolved from the current selection on each call, so the text follows the
        // latest check state.
        String key = getSuitableForKey();
        String summary = StringResources.format(key, new Object[0]);
        summaryView.setText(summary);
    }

    public static boolean isLargeScreenDevice() {
        // True only for the LARGE or XLARGE display formats.
        return ((FeatureFlags.getDisplayFormat() == DeviceClass.LARGE) || (FeatureFlags.getDisplayFormat() == DeviceClass.XLARGE));
    }

    private void applyLayout() {
        Layout layoutType = getSelectedLayout();
        LifecycleLogger.appendText(CalculationTask.xorDecode("") + layoutType);
        boolean multiline = (multilineCheckBox != null) && multilineCheckBox.isChecked();
        // The calculator mode is read from the engine at apply time, and the dialog is dismissed
        // only after switchLayout returns.
        UiUtils.getMainActivity().switchLayout(layoutType, CalculatorEngine.getInstance().getCalculatorMode(), multiline);
        dismissSafely();
    }

    /**
     * Static entry points for the listener classes, because the instance methods they reach are
     * private.
     */
    public static void refreshSummary(LayoutSettingsDialog dialog) {
        dialog.updateSummary();
    }

    public static void requestClose(LayoutSettingsDialog dialog) {
        dialog.closeDialog();
    }

    public static void applySelectedLayout(LayoutSettingsDialog dialog) {
        dialog.applyLayout();
    }

    private void closeDialog() {
        // Closes without applying: the method only logs and dismisses.
        LifecycleLogger.appendText(CalculationTask.xorDecode(""));
        dismissSafely();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        LifecycleLogger.appendText(CalculationTask.xorDecode(""));
        CalculatorActivity activity = UiUtils.getMainActivity();
        // Must come before createContentView, which reads the saved layout through settings.
        settings = ConstantMemory.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringResources.format(StringDecoder.decode(""), new Object[0]));

        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);

        ScrollView scroll = new ScrollView(activity);
        View content = createContentView();
        scroll.addView(content);
        container.addView(scroll);

        // An empty horizontal row with weight sum 2 is added below the scroll view; the buttons
        // themselves come from the builder.
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setWeightSum(2.0f);
        container.addView(buttons);

        builder.setView(container);
        // Both buttons get null click listeners here. The show listener is an AlertDialogListener
        // built from this fragment and the created dialog.
        builder.setPositiveButton(StringResources.format(CalculationTask.xorDecode(""), new Object[0]), null);
        builder.setNegativeButton(StringResources.format(StringDecoder.decode(""), new Object[0]), null);

        AlertDialog dialog = builder.create();
        AlertDialogListener alertListener = new AlertDialogListener(this, dialog);
        dialog.setOnShowListener(alertListener);

        // Saved choices are restored only after the content exists, because restoring needs
        // selectionHolder and the checkbox.
        ViewFactory.restoreRadio(savedState, selectionHolder, "");
        if (multilineCheckBox != null) {
            ViewFactory.restoreCheckBox(savedState, multilineCheckBox, "");
        }

        // One explicit update fills the summary, since the preselection ran before any listener
        // was attached.
        updateSummary();
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle saveState) {
        // A null bundle returns before super is called, so nothing is saved.
        if (saveState == null) return;

        // Saves the view id of the checked option, which is one of the R.id values set in
        // buildLayoutOptions.
        saveState.putInt(LAYOUT_KEY, ((View) selectionHolder.getCheckedItem()).getId());
        if (multilineCheckBox != null) {
            saveState.putBoolean(MULTILINE_DISPLAY_KEY, multilineCheckBox.isChecked());
        }
        super.onSaveInstanceState(saveState);
    }
}
