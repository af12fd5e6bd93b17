package com.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.HapticFeedbackMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;
import com.calculator.fx570es.casiocalculator.view.settings.SettingsActivity;

public final class CheckPanel extends DetailFragment2 {
    private static final String EMPTY_TEXT = "";
    private static final String EMPTY_LABEL = "";
    private static final String EMPTY_KEY = "";
    private static final String EMPTY_TITLE = "";
    private static final String EMPTY_SUFFIX = "";
    private static final String EMPTY_PREFIX = "";
    private static final String EMPTY_VALUE = "";
    private static final int MAX_DIGITS_LIMIT = 200;
    private static final int PADDING_DP = 35;
    private static final int PAGE_COUNT = 6;
    private static final int ZOOM_OFFSET = 50;
    private static final int ZOOM_STEP = 25;
    private CheckBox darkThemeCheckBox;
    private CheckBox keySoundCheckBox;
    private CheckBox keepHistoryCheckBox;
    private CheckBox hideKeyboardCheckBox;
    private CheckBox autoSaveCheckBox;
    private CheckBox showHintsCheckBox;
    private RadioButton expressionRadio;
    private RadioButton plainExpressionRadio;
    private CheckBox autoRotateCheckBox;
    private RadioButton hapticLongRadio;
    private RadioButton hapticOffRadio;
    private RadioButton hapticShortRadio;
    private CheckBox nBaseExtraCheckBox;
    private CheckBox precisionCheckBox;
    private CheckBox soundCheckBox;
    private RadioButton operatorsShownRadio;
    private RadioButton operatorsHiddenRadio;
    private CheckBox animateDisplayCheckBox;
    private CheckBox hideLabelsCheckBox;
    private CheckBox tipsCheckBox;
    private Spinner binaryBitsSpinner;
    private Spinner binaryDigitsSpinner;
    private Spinner decimalBitsSpinner;
    private Spinner decimalDigitsSpinner;
    private Spinner hexBitsSpinner;
    private Spinner hexDigitsSpinner;
    private RadioButton groupSepNoneRadio;
    private RadioButton groupSepDotRadio;
    private RadioButton groupSepQuoteRadio;
    private RadioButton groupSepCommaRadio;
    private RadioButton groupSepSpaceRadio;
    private RadioButton thousandsNoneRadio;
    private RadioButton thousandsSpaceRadio;
    private RadioButton thousandsDotRadio;
    private RadioButton thousandsCommaRadio;
    private RadioButton thousandsQuoteRadio;
    private ConstantMemory settings;
    private RadioButton decimalPointRadio;
    private RadioButton decimalPointRadioDot;

    private EditText decimalDigitsInput;
    private EditText binaryBitsInput;
    private EditText binaryDigitsInput;
    private EditText hexDigitsInput;
    private EditText hexBitsInput;
    private EditText hexDigitsInputAlt;
    private EditText decimalBitsInput;
    private EditText decimalWidthInput;
    private EditText decimalPrecisionInput;
    private SeekBar buttonsSeekBar;
    private RadioButton vibrateRadio;
    private RadioButton noVibrateRadio;
    private TextView zoomLabel;
    private SeekBar zoomSeekBar;
    private OverlayView zoomPreviewView;
    private EditText precisionInput;

    private final Integer[] decimalBitsOptions = {8, 16, 32, 64};

    private final Integer[] decimalDigitsOptions = {4, 8, 16, 32};

    private final Integer[] hexBitsOptions = {8, 16, 32, 64};

    private final Integer[] hexDigitsOptions = {4, 8, 16, 32};

    private final Integer[] binaryBitsOptions = {4, 8, 16, 32, 64};

    private final Integer[] binaryDigitsOptions = {2, 4, 8, 16};

    private boolean validateRange(String value, String messageKey, String rangeKey,
                                  boolean allowEmpty, int min, int max) {
        if (allowEmpty && value.isEmpty()) {
            return true;
        }

        int number;
        try {
            number = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            UiUtils.showAlert(XorStrings.xorDecode((Object) ""),
                         StringResources.format(messageKey, new Object[0]));
            return false;
        }

        if (number < min || number > max) {
            UiUtils.showAlert(DisplayElement.decodeString((Object) ""),
                         StringResources.format(rangeKey, new Object[0])
                         + XorStrings.xorDecode((Object) "")
                         + min
                         + ""
                         + max
                         + DisplayElement.decodeString((Object) ""));
            return false;
        }

        return true;
    }

    private void saveSeparators() {
        if (decimalPointRadio.isChecked()) {
            settings.setMinusSign('.');
        } else if (decimalPointRadioDot.isChecked()) {
            settings.setMinusSign(',');
        } else {
            Check.unexpected(DisplayElement.decodeString((Object) ""));
        }

        if (groupSepNoneRadio.isChecked()) {
            settings.setDecimalChar('\0');
        } else if (groupSepSpaceRadio.isChecked()) {
            settings.setDecimalChar(' ');
        } else if (groupSepDotRadio.isChecked()) {
            settings.setDecimalChar('.');
        } else if (groupSepCommaRadio.isChecked()) {
            settings.setDecimalChar(',');
        } else if (groupSepQuoteRadio.isChecked()) {
            settings.setDecimalChar('\'');
        } else {
            Check.unexpected(XorStrings.xorDecode((Object) ""));
        }

        if (thousandsNoneRadio.isChecked()) {
            settings.setMultiplySign('\0');
        } else if (thousandsSpaceRadio.isChecked()) {
            settings.setMultiplySign(' ');
        } else if (thousandsDotRadio.isChecked()) {
            settings.setMultiplySign('.');
        } else if (thousandsCommaRadio.isChecked()) {
            settings.setMultiplySign(',');
        } else if (thousandsQuoteRadio.isChecked()) {
            settings.setMultiplySign('\'');
        } else {
            Check.unexpected(DisplayElement.decodeString((Object) ""));
        }
    }

    public static RadioButton getExpressionRadio(CheckPanel checkPanel) {
        return checkPanel.plainExpressionRadio;
    }

    public static SeekBar getZoomSeekBar(CheckPanel checkPanel) {
        return checkPanel.buttonsSeekBar;
    }

    public static ConstantMemory getSettings(CheckPanel checkPanel) {
        return checkPanel.settings;
    }

    public static void callUpdateZoomLabel(CheckPanel checkPanel) {
        checkPanel.updateZoomLabel();
    }

    public static RadioButton getFormatRadio(CheckPanel checkPanel) {
        return checkPanel.expressionRadio;
    }

    public static SeekBar getButtonsSeekBar(CheckPanel checkPanel) {
        return checkPanel.zoomSeekBar;
    }

    public static void callRefreshSeparators(CheckPanel checkPanel) {
        checkPanel.updateSeparatorVisibility();
    }

    public static void callSaveButtons(CheckPanel checkPanel) {
        checkPanel.saveButtons();
    }

    private void saveDisplay() {
        settings.setAutoSave(autoSaveCheckBox.isChecked());
        settings.setAnimateDisplay(animateDisplayCheckBox.isChecked());
        settings.setHideLabels(hideLabelsCheckBox.isChecked());
        settings.setShowHints(showHintsCheckBox.isChecked());
        settings.setFontScale(getZoomFactor());

        String value = precisionInput.getText().toString();
        if (!validateRange(value, DisplayElement.decodeString((Object) ""), XorStrings.xorDecode((Object) ""), true, 1, Integer.MAX_VALUE)) {
            return;
        }

        int digits = value.isEmpty() ? -1 : Integer.valueOf(value);
        settings.setMantissaDigits(digits);
        if (CalculatorEngine.getInstance().getCalculatorMode() != CalculatorMode.FX) {
            settings.setKeySound(keySoundCheckBox.isChecked());
        }
        settings.setSoundEnabled(soundCheckBox.isChecked());
        settings.setDarkTheme(darkThemeCheckBox.isChecked());
        if (LayoutSettingsDialog.isLargeScreenDevice()) {
            settings.setHideKeyboard(hideKeyboardCheckBox.isChecked());
        }
        settings.setKeepHistory(keepHistoryCheckBox.isChecked());
    }

    // Seek bar progress 0..150 maps to a scale factor of 0.5..2.0.
    private float getZoomFactor() {
        return (zoomSeekBar.getProgress() + 50) / 100.0f;
    }

    private View createInputRow(String sectionTitle, Layout layout) {
        FragmentActivity activity = getActivity();

        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);

        int leftLabelId;
        int rightLabelId;
        switch (layout) {
            case MOBILE_PORTRAIT:
                leftLabelId = 2131230854;
                rightLabelId = 2131230853;
                break;
            case MOBILE_LANDSCAPE:
                leftLabelId = 2131230830;
                rightLabelId = 2131230829;
                break;
            case TABLET:
                leftLabelId = 2131230806;
                rightLabelId = 2131230804;
                break;
            default:
                leftLabelId = 0;
                rightLabelId = 0;
                break;
        }

        ViewFactory.createHeader(container, sectionTitle);

        TableLayout table = new TableLayout(activity);
        table.setColumnStretchable(0, true);
        table.setColumnStretchable(1, true);

        TableRow row1 = new TableRow(activity);
        TextView label1 = new TextView(activity);
        label1.setId(leftLabelId);
        label1.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        label1.setTextAppearance(activity, 16973892);
        row1.addView(FeatureFlags.isModeShiftOrNormal() ? label1 : ViewFactory.wrapWithWarning(label1), 0);
        EditText input1 = new EditText(activity);
        input1.setInputType(2);
        if (FeatureFlags.isModeHyp()) {
            input1.setEnabled(false);
        }
        row1.addView(input1, 1);
        table.addView(row1);

        TableRow row2 = new TableRow(activity);
        TextView label2 = new TextView(activity);
        label2.setId(rightLabelId);
        label2.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        label2.setTextAppearance(activity, 16973892);
        row2.addView(FeatureFlags.isModeShiftOrNormal() ? label2 : ViewFactory.wrapWithWarning(label2), 0);
        EditText input2 = ViewFactory.createEditText(activity);
        input2.setInputType(2);
        if (FeatureFlags.isModeHyp()) {
            input2.setEnabled(false);
        }
        row2.addView(input2, 1);
        table.addView(row2);

        container.addView(table, ViewFactory.createWeightParams(-1, -2, 1.0f));

        switch (layout) {
            case MOBILE_PORTRAIT:
                decimalDigitsInput = input1;
                binaryBitsInput = input2;
                break;
            case MOBILE_LANDSCAPE:
                binaryDigitsInput = input1;
                hexDigitsInput = input2;
                break;
            case TABLET:
                hexBitsInput = input1;
                hexDigitsInputAlt = input2;
                break;
        }

        return container;
    }

    private void saveExpression() {
        saveExpressionMode();
    }

    private void saveNBase() {
        settings.setEngineerDigits(decimalBitsOptions[decimalBitsSpinner.getSelectedItemPosition()]);
        settings.setSciDigits(decimalDigitsOptions[decimalDigitsSpinner.getSelectedItemPosition()]);

        settings.setStepLimit(hexBitsOptions[hexBitsSpinner.getSelectedItemPosition()]);
        settings.setAnsDigits(hexDigitsOptions[hexDigitsSpinner.getSelectedItemPosition()]);

        settings.setPadding(binaryBitsOptions[binaryBitsSpinner.getSelectedItemPosition()]);
        settings.setGridColumns(binaryDigitsOptions[binaryDigitsSpinner.getSelectedItemPosition()]);

        settings.setTutorialShown(nBaseExtraCheckBox.isChecked());
    }

    private View createPrecisionInputs() {
        FragmentActivity activity = getActivity();

        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);

        ViewFactory.createHeader(container, XorStrings.xorDecode((Object) ""));

        TableLayout table = new TableLayout(activity);
        table.setColumnStretchable(0, true);
        table.setColumnStretchable(1, true);

        TableRow row1 = new TableRow(activity);
        TextView label1 = new TextView(activity);
        label1.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        label1.setTextAppearance(activity, 16973892);
        row1.addView(label1, 0);

        decimalBitsInput = new EditText(activity);
        decimalBitsInput.setInputType(2);
        row1.addView(decimalBitsInput, 1);
        table.addView(row1);

        TableRow row2 = new TableRow(activity);
        TextView label2 = new TextView(activity);
        label2.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        label2.setTextAppearance(activity, 16973892);
        row2.addView(label2, 0);

        decimalWidthInput = new EditText(activity);
        decimalWidthInput.setInputType(2);
        row2.addView(decimalWidthInput, 1);
        table.addView(row2);

        TableRow row3 = new TableRow(activity);
        TextView label3 = new TextView(activity);
        label3.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        label3.setTextAppearance(activity, 16973892);
        row3.addView(label3, 0);

        decimalPrecisionInput = new EditText(activity);
        decimalPrecisionInput.setInputType(2);
        row3.addView(decimalPrecisionInput, 1);
        table.addView(row3);

        container.addView(table, ViewFactory.createWeightParams(-1, -2, 1.0f));

        return container;
    }

    private void savePrecision() {
        String decimalBits = decimalDigitsInput.getText().toString();
        String binaryDigits = binaryBitsInput.getText().toString();
        String binaryLeading = binaryDigitsInput.getText().toString();
        String hexBits = hexDigitsInput.getText().toString();
        String hexDigits = hexBitsInput.getText().toString();
        String hexLeading = hexDigitsInputAlt.getText().toString();
        String ansDigits = decimalBitsInput.getText().toString();
        String separatorMode = decimalWidthInput.getText().toString();
        String formatMode = decimalPrecisionInput.getText().toString();

        if (!validateRange(decimalBits, DisplayElement.decodeString((Object) ""), XorStrings.xorDecode((Object) ""), false, 3, 100)
            || !validateRange(binaryDigits, DisplayElement.decodeString((Object) ""), XorStrings.xorDecode((Object) ""), false, 1, 9)
            || !validateRange(binaryLeading, DisplayElement.decodeString((Object) ""), XorStrings.xorDecode((Object) ""), false, 3, 100)
            || !validateRange(hexBits, DisplayElement.decodeString((Object) ""), XorStrings.xorDecode((Object) ""), false, 1, 9)
            || !validateRange(hexDigits, DisplayElement.decodeString((Object) ""), XorStrings.xorDecode((Object) ""), false, 3, 100)
            || !validateRange(hexLeading, DisplayElement.decodeString((Object) ""), XorStrings.xorDecode((Object) ""), false, 1, 9)
            || !validateRange(ansDigits, DisplayElement.decodeString((Object) ""), XorStrings.xorDecode((Object) ""), false, 0, 100)
            || !validateRange(separatorMode, DisplayElement.decodeString((Object) ""), XorStrings.xorDecode((Object) ""), true, 0, 100)
            || !validateRange(formatMode, DisplayElement.decodeString((Object) ""), XorStrings.xorDecode((Object) ""), true, 0, 100)) {
            return;
        }

        settings.setAngleUnit(Integer.valueOf(decimalBits));
        settings.setFontStyle(Integer.valueOf(binaryDigits));
        settings.setFixedDigits(Integer.valueOf(binaryLeading));
        settings.setExponentPrecision(Integer.valueOf(hexBits));
        settings.setRoundingDigits(Integer.valueOf(hexDigits));
        settings.setFseDigits(Integer.valueOf(hexLeading));
        settings.setPrecisionDigits(Integer.valueOf(ansDigits));
        settings.setSeparatorMode(separatorMode.isEmpty() ? -1 : Integer.valueOf(separatorMode));
        settings.setFormatMode(formatMode.isEmpty() ? -1 : Integer.valueOf(formatMode));
    }

    private void saveCurrentPage() {
        String page = getDetailId();
        switch (page) {
            case "precision":
                savePrecision();
                break;

            case "formatting":
                saveFormatting();
                break;

            case "expression":
                saveExpression();
                break;

            case "nBase":
                saveNBase();
                break;

            case "display":
                saveDisplay();
                break;

            case "buttons":
                saveButtons();
                break;
        }
    }

    private void saveFormatting() {
        settings.setAutoRotate(autoRotateCheckBox.isChecked());
        settings.setPlayClicks(precisionCheckBox.isChecked());
        saveSeparators();
    }

    private void saveHapticMode() {
        if (hapticLongRadio.isChecked()) {
            settings.setHapticMode(HapticFeedbackMode.LONG);
        } else if (hapticShortRadio.isChecked()) {
            settings.setHapticMode(HapticFeedbackMode.SHORT);
        } else if (hapticOffRadio.isChecked()) {
            settings.setHapticMode(HapticFeedbackMode.OFF);
        } else {
            Check.unexpected(XorStrings.xorDecode((Object) ""));
        }
    }

    private void saveButtons() {
        saveHapticMode();
        settings.setTipsEnabled(tipsCheckBox.isChecked());
        settings.setDisplayLimit(buttonsSeekBar.getProgress());
        settings.setShowOperators(operatorsShownRadio.isChecked());
        settings.setVibrateOnKey(vibrateRadio.isChecked());
    }

    private void saveExpressionMode() {
        settings.setConfirmOnExit(expressionRadio.isChecked());
    }

    private void addExpressionRadios(ViewGroup container) {
        FragmentActivity activity = getActivity();

        ViewFactory.createHeader(container, XorStrings.xorDecode((Object) ""));

        plainExpressionRadio = new RadioButton(activity);
        plainExpressionRadio.setId(2131230851);
        plainExpressionRadio.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        plainExpressionRadio.setTextAppearance(activity, 16973892);
        plainExpressionRadio.setOnCheckedChangeListener(new ExclusiveCheckListener2(this));
        container.addView(plainExpressionRadio);

        int paddingPx = (int) UiUtils.dpToPx(35.0f);

        CanvasView samplePrefixRow = new CanvasView(activity);
        int textSize = UiUtils.resolveThemeTextSize(16842817);
        FormulaRenderer sampleRoot = new FormulaRenderer(
            StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]),
            "", "", "", textSize,
            getResources().getColor(17170444),
            null, 0);
        sampleRoot.setSeparatorChar(',');
        samplePrefixRow.setContent(sampleRoot);
        samplePrefixRow.setPadding(paddingPx, 0, 0, 0);
        container.addView(samplePrefixRow);

        expressionRadio = new RadioButton(activity);
        expressionRadio.setId(2131230850);
        expressionRadio.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        expressionRadio.setTextAppearance(activity, 16973892);
        expressionRadio.setOnCheckedChangeListener(new ExclusiveCheckListener(this));
        container.addView(expressionRadio);

        CanvasView sampleSuffixRow = new CanvasView(activity);
        FormulaRenderer sampleExpression = new FormulaRenderer(
            StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]),
            "", "", "", textSize,
            getResources().getColor(17170444),
            null, 0);
        sampleExpression.setSeparatorChar(',');
        sampleSuffixRow.setContent(sampleExpression);
        sampleSuffixRow.setPadding(paddingPx, 0, 0, 0);
        container.addView(sampleSuffixRow);
    }

    private void restoreExpressionChoice() {
        if (settings.isConfirmOnExit()) {
            expressionRadio.setChecked(true);
        } else {
            plainExpressionRadio.setChecked(true);
        }
    }

    private void loadPrecision() {
        decimalDigitsInput.setText(String.valueOf(settings.getAngleUnit()));
        binaryBitsInput.setText(String.valueOf(settings.getFontStyle()));
        binaryDigitsInput.setText(String.valueOf(settings.getFixedDigits()));

        hexDigitsInput.setText(String.valueOf(settings.getExponentPrecision()));
        hexBitsInput.setText(String.valueOf(settings.getRoundingDigits()));
        hexDigitsInputAlt.setText(String.valueOf(settings.getFseDigits()));

        String ansDigits = String.valueOf(settings.getPrecisionDigits());
        decimalBitsInput.setText(ansDigits);

        String separatorMode = settings.getSeparatorMode() != -1
            ? String.valueOf(settings.getSeparatorMode())
            : "";
        decimalWidthInput.setText(separatorMode);

        String formatMode = settings.getFormatMode() != -1
            ? String.valueOf(settings.getFormatMode())
            : "";
        decimalPrecisionInput.setText(formatMode);
    }

    private void updateSeparatorVisibility() {
        boolean periodSelected = decimalPointRadio.isChecked();

        groupSepDotRadio.setVisibility(periodSelected ? View.GONE : View.VISIBLE);
        thousandsDotRadio.setVisibility(periodSelected ? View.GONE : View.VISIBLE);
        groupSepCommaRadio.setVisibility(periodSelected ? View.VISIBLE : View.GONE);
        thousandsCommaRadio.setVisibility(periodSelected ? View.VISIBLE : View.GONE);

        if (periodSelected) {
            if (groupSepDotRadio.isChecked()) {
                groupSepCommaRadio.setChecked(true);
            }
            if (thousandsDotRadio.isChecked()) {
                thousandsCommaRadio.setChecked(true);
            }
        } else {
            if (groupSepCommaRadio.isChecked()) {
                groupSepDotRadio.setChecked(true);
            }
            if (thousandsCommaRadio.isChecked()) {
                thousandsDotRadio.setChecked(true);
            }
        }
    }

    private View createExpressionView() {
        LinearLayout container = ViewFactory.createColumnLayout(getActivity());
        addExpressionRadios(container);
        restoreExpressionChoice();
        return container;
    }

    private View createPrecisionView() {
        LinearLayout container = ViewFactory.createColumnLayout(getActivity());
        LinearLayout.LayoutParams weightParams = ViewFactory.createWeightParams(-1, -2, 1.0f);

        container.addView(
            createInputRow(XorStrings.xorDecode((Object) ""), Layout.MOBILE_PORTRAIT),
            weightParams);
        container.addView(
            createInputRow(DisplayElement.decodeString((Object) ""), Layout.MOBILE_LANDSCAPE),
            weightParams);
        container.addView(
            createInputRow(XorStrings.xorDecode((Object) ""), Layout.TABLET),
            weightParams);
        container.addView(createPrecisionInputs(), weightParams);

        loadPrecision();
        return container;
    }

    private View createFormattingView() {
        FragmentActivity activity = getActivity();

        LinearLayout container = ViewFactory.createColumnLayout(getActivity());

        addDecimalPointRadios(container);
        addGroupSeparatorRadios(container);
        addSecondarySeparatorRadios(container);

        ViewFactory.createHeader(container, XorStrings.xorDecode((Object) ""));

        autoRotateCheckBox = new CheckBox(activity);
        autoRotateCheckBox.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        autoRotateCheckBox.setTextAppearance(activity, 16973892);
        container.addView(autoRotateCheckBox);

        precisionCheckBox = new CheckBox(activity);
        precisionCheckBox.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        precisionCheckBox.setTextAppearance(activity, 16973892);
        container.addView(precisionCheckBox);

        loadFormatting();
        return container;
    }

    private void addSecondarySeparatorRadios(ViewGroup container) {
        FragmentActivity activity = getActivity();

        ViewFactory.createHeader(container, XorStrings.xorDecode((Object) ""));

        RadioGroup group = new RadioGroup(activity);

        thousandsNoneRadio = new RadioButton(activity);
        thousandsNoneRadio.setId(2131230914);
        thousandsNoneRadio.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        thousandsNoneRadio.setTextAppearance(activity, 16973892);
        group.addView(thousandsNoneRadio);

        thousandsSpaceRadio = new RadioButton(activity);
        thousandsSpaceRadio.setId(2131230916);
        thousandsSpaceRadio.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        thousandsSpaceRadio.setTextAppearance(activity, 16973892);
        group.addView(thousandsSpaceRadio);

        thousandsDotRadio = new RadioButton(activity);
        thousandsDotRadio.setId(2131230915);
        thousandsDotRadio.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        thousandsDotRadio.setTextAppearance(activity, 16973892);
        group.addView(thousandsDotRadio);

        thousandsCommaRadio = new RadioButton(activity);
        thousandsCommaRadio.setId(2131230913);
        thousandsCommaRadio.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        thousandsCommaRadio.setTextAppearance(activity, 16973892);
        group.addView(thousandsCommaRadio);

        thousandsQuoteRadio = new RadioButton(activity);
        thousandsQuoteRadio.setId(2131230912);
        thousandsQuoteRadio.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        thousandsQuoteRadio.setTextAppearance(activity, 16973892);
        group.addView(thousandsQuoteRadio);

        container.addView(group);
    }

    private void addGroupSeparatorRadios(ViewGroup container) {
        FragmentActivity activity = getActivity();

        ViewFactory.createHeader(container, DisplayElement.decodeString((Object) ""));

        RadioGroup group = new RadioGroup(activity);

        groupSepNoneRadio = new RadioButton(activity);
        groupSepNoneRadio.setId(2131230926);
        groupSepNoneRadio.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        groupSepNoneRadio.setTextAppearance(activity, 16973892);
        group.addView(groupSepNoneRadio);

        groupSepSpaceRadio = new RadioButton(activity);
        groupSepSpaceRadio.setId(2131230928);
        groupSepSpaceRadio.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        groupSepSpaceRadio.setTextAppearance(activity, 16973892);
        group.addView(groupSepSpaceRadio);

        groupSepDotRadio = new RadioButton(activity);
        groupSepDotRadio.setId(2131230927);
        groupSepDotRadio.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        groupSepDotRadio.setTextAppearance(activity, 16973892);
        group.addView(groupSepDotRadio);

        groupSepCommaRadio = new RadioButton(activity);
        groupSepCommaRadio.setId(2131230925);
        groupSepCommaRadio.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        groupSepCommaRadio.setTextAppearance(activity, 16973892);
        group.addView(groupSepCommaRadio);

        groupSepQuoteRadio = new RadioButton(activity);
        groupSepQuoteRadio.setId(2131230924);
        groupSepQuoteRadio.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        groupSepQuoteRadio.setTextAppearance(activity, 16973892);
        group.addView(groupSepQuoteRadio);

        container.addView(group);
    }

    private void addDecimalPointRadios(ViewGroup container) {
        FragmentActivity activity = getActivity();

        ViewFactory.createHeader(container, DisplayElement.decodeString((Object) ""));

        RadioGroup group = new RadioGroup(activity);

        decimalPointRadio = new RadioButton(activity);
        decimalPointRadio.setId(2131230796);
        decimalPointRadio.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        decimalPointRadio.setTextAppearance(activity, 16973892);
        decimalPointRadio.setOnCheckedChangeListener(new CheckedChangeListener(this));
        group.addView(decimalPointRadio);

        decimalPointRadioDot = new RadioButton(activity);
        decimalPointRadioDot.setId(2131230794);
        decimalPointRadioDot.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        decimalPointRadioDot.setTextAppearance(activity, 16973892);
        group.addView(decimalPointRadioDot);

        container.addView(group);
    }

    private void loadFormatting() {
        autoRotateCheckBox.setChecked(settings.isAutoRotate());
        precisionCheckBox.setChecked(settings.isPlayClicks());

        updateSeparatorVisibility();
        loadSeparators();
    }

    private void loadSeparators() {
        char minusSign = settings.getMinusSign();
        switch (minusSign) {
            case '.':
                decimalPointRadio.setChecked(true);
                break;

            case ',':
                decimalPointRadioDot.setChecked(true);
                break;

            default:
                Check.unexpected(DisplayElement.decodeString((Object) ""));
                break;
        }

        char decimalChar = settings.getDecimalChar();
        switch (decimalChar) {
            case '\u0000':
                groupSepNoneRadio.setChecked(true);
                break;

            case '\'':
                groupSepQuoteRadio.setChecked(true);
                break;

            case '.':
                groupSepDotRadio.setChecked(true);
                break;

            case ' ':
                groupSepSpaceRadio.setChecked(true);
                break;

            case ',':
                groupSepCommaRadio.setChecked(true);
                break;

            default:
                Check.unexpected(XorStrings.xorDecode((Object) ""));
                break;
        }

        char multiplySign = settings.getMultiplySign();
        switch (multiplySign) {
            case '\u0000':
                thousandsNoneRadio.setChecked(true);
                break;

            case '\'':
                thousandsQuoteRadio.setChecked(true);
                break;

            case '.':
                thousandsDotRadio.setChecked(true);
                break;

            case ' ':
                thousandsSpaceRadio.setChecked(true);
                break;

            case ',':
                thousandsCommaRadio.setChecked(true);
                break;

            default:
                Check.unexpected(DisplayElement.decodeString((Object) ""));
                break;
        }
    }

    private View createNBaseView() {
        LinearLayout container = ViewFactory.createColumnLayout(getActivity());

        addNBaseRow(container,
                    NBase.BIN,
                    DisplayElement.decodeString((Object) ""),
                    decimalBitsOptions,
                    decimalDigitsOptions,
                    settings.getEngineerDigits(),
                    settings.getSciDigits());
        addNBaseRow(container,
                    NBase.OCT,
                    XorStrings.xorDecode((Object) ""),
                    hexBitsOptions,
                    hexDigitsOptions,
                    settings.getStepLimit(),
                    settings.getAnsDigits());
        addNBaseRow(container,
                    NBase.HEX,
                    DisplayElement.decodeString((Object) ""),
                    binaryBitsOptions,
                    binaryDigitsOptions,
                    settings.getPadding(),
                    settings.getGridColumns());

        addNBaseCheckBox(container);
        loadNBaseSpinners();
        return container;
    }

    private void addDisplayCheckBoxes(ViewGroup container) {
        FragmentActivity activity = getActivity();

        ViewFactory.createHeader(container, XorStrings.xorDecode((Object) ""));

        autoSaveCheckBox = new CheckBox(activity);
        autoSaveCheckBox.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        autoSaveCheckBox.setTextAppearance(activity, 16973892);
        container.addView(autoSaveCheckBox);

        hideLabelsCheckBox = new CheckBox(activity);
        hideLabelsCheckBox.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        hideLabelsCheckBox.setTextAppearance(activity, 16973892);
        container.addView(hideLabelsCheckBox);
    }

    public void addNBaseRow(ViewGroup container, NBase nBase, String sectionTitle,
                            Integer[] options1, Integer[] options2, int value1, int value2) {
        FragmentActivity activity = getActivity();

        ViewFactory.createHeader(container,
                                 new StringBuilder()
                                     .insert(0, DisplayElement.decodeString((Object) ""))
                                     .append(sectionTitle)
                                     .toString());

        TableLayout table = new TableLayout(activity);
        table.setColumnStretchable(0, true);
        table.setColumnStretchable(1, true);

        TableRow row1 = new TableRow(activity);
        row1.setOrientation(LinearLayout.HORIZONTAL);

        TextView label1 = new TextView(activity);
        label1.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        label1.setTextAppearance(activity, 16973892);
        row1.addView(label1, 0);

        Spinner spinner1 = new Spinner(activity);
        IntegerSpinnerAdapter adapter1 = new IntegerSpinnerAdapter(
            this,
            activity,
            options1,
            new StringBuilder()
                .insert(0, sectionTitle)
                .append(DisplayElement.decodeString((Object) ""))
                .toString());
        adapter1.setDropDownViewResource(17367049);
        spinner1.setAdapter(adapter1);
        row1.addView(spinner1, 1);

        table.addView(row1);

        TableRow row2 = new TableRow(activity);
        row2.setOrientation(LinearLayout.HORIZONTAL);

        TextView label2 = new TextView(activity);
        label2.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        label2.setTextAppearance(activity, 16973892);
        row2.addView(label2, 0);

        Spinner spinner2 = new Spinner(activity);
        IntegerSpinnerAdapter adapter2 = new IntegerSpinnerAdapter(
            this,
            activity,
            options2,
            new StringBuilder()
                .insert(0, sectionTitle)
                .append(DisplayElement.decodeString((Object) ""))
                .toString());
        adapter2.setDropDownViewResource(17367049);
        spinner2.setAdapter(adapter2);
        row2.addView(spinner2, 1);

        table.addView(row2);

        container.addView(table);

        switch (nBase) {
            case BIN:
                decimalBitsSpinner = spinner1;
                decimalDigitsSpinner = spinner2;
                break;

            case OCT:
                hexBitsSpinner = spinner1;
                hexDigitsSpinner = spinner2;
                break;

            case HEX:
                binaryBitsSpinner = spinner1;
                binaryDigitsSpinner = spinner2;
                break;
        }
    }

    private void loadNBaseSpinners() {
        decimalBitsSpinner.setSelection(((IntegerSpinnerAdapter) decimalBitsSpinner.getAdapter()).getPosition(settings.getEngineerDigits()));
        decimalDigitsSpinner.setSelection(((IntegerSpinnerAdapter) decimalDigitsSpinner.getAdapter()).getPosition(settings.getSciDigits()));
        hexBitsSpinner.setSelection(((IntegerSpinnerAdapter) hexBitsSpinner.getAdapter()).getPosition(settings.getStepLimit()));
        hexDigitsSpinner.setSelection(((IntegerSpinnerAdapter) hexDigitsSpinner.getAdapter()).getPosition(settings.getAnsDigits()));
        binaryBitsSpinner.setSelection(((IntegerSpinnerAdapter) binaryBitsSpinner.getAdapter()).getPosition(settings.getPadding()));
        binaryDigitsSpinner.setSelection(((IntegerSpinnerAdapter) binaryDigitsSpinner.getAdapter()).getPosition(settings.getGridColumns()));

        nBaseExtraCheckBox.setChecked(settings.isTutorialShown());
    }

    private void updateZoomLabel() {
        float zoomFactor = getZoomFactor();

        String factorText = String.valueOf(zoomFactor);
        if (factorText.length() == 1) {
            factorText = new StringBuilder()
                .insert(0, factorText)
                .append(DisplayElement.decodeString((Object) ""))
                .toString();
        } else if (factorText.length() == 2) {
            factorText = new StringBuilder()
                .insert(0, factorText)
                .append(XorStrings.xorDecode((Object) ""))
                .toString();
        } else if (factorText.length() == 3) {
            factorText = new StringBuilder()
                .insert(0, factorText)
                .append("")
                .toString();
        }

        String label = new StringBuilder()
            .insert(0, factorText)
            .append(" ")
            .append(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]))
            .toString();
        zoomLabel.setText(label);
        zoomPreviewView.setScale(zoomFactor);
    }

    private void addButtonsSlider(ViewGroup container) {
        int paddingPx = (int) UiUtils.dpToPx(15.0f);

        ViewFactory.createHeader(container, XorStrings.xorDecode((Object) ""));
        FragmentActivity activity = getActivity();

        tipsCheckBox = new CheckBox(activity);
        tipsCheckBox.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        tipsCheckBox.setTextAppearance(activity, 16973892);
        container.addView(tipsCheckBox);

        LinearLayout row = new LinearLayout(activity);

        TextView labelMinimum = new TextView(activity);
        labelMinimum.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        labelMinimum.setTextAppearance(activity, 16973892);
        labelMinimum.setPadding(0, 0, paddingPx, 0);
        row.addView(labelMinimum);

        buttonsSeekBar = new SeekBar(activity);
        buttonsSeekBar.setMax(100);
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(-1, -2);
        seekParams.gravity = 16;
        buttonsSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, activity));
        row.addView(buttonsSeekBar, seekParams);

        container.addView(row);
        row.post(new TouchAreaRunnable2(this, row));
    }

    private void addButtonStyleRadios(ViewGroup container) {
        FragmentActivity activity = getActivity();

        ViewFactory.createHeader(container, DisplayElement.decodeString((Object) ""));

        RadioGroup group = new RadioGroup(activity);

        noVibrateRadio = new RadioButton(activity);
        noVibrateRadio.setId(2131230795);
        noVibrateRadio.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        noVibrateRadio.setTextAppearance(activity, 16973892);
        group.addView(noVibrateRadio);

        vibrateRadio = new RadioButton(activity);
        vibrateRadio.setId(2131230797);
        vibrateRadio.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        vibrateRadio.setTextAppearance(activity, 16973892);
        group.addView(vibrateRadio);

        container.addView(group);
    }

    private void loadButtons() {
        loadHapticMode();

        tipsCheckBox.setChecked(settings.isTipsEnabled());
        buttonsSeekBar.setProgress(settings.getDisplayLimit());

        restoreButtonChoice();
        restoreButtonStyle();
    }

    private void addButtonTypeRadios(ViewGroup container) {
        FragmentActivity activity = getActivity();

        ViewFactory.createHeader(container, XorStrings.xorDecode((Object) ""));

        RadioGroup group = new RadioGroup(activity);

        operatorsHiddenRadio = new RadioButton(activity);
        operatorsHiddenRadio.setId(2131230886);
        operatorsHiddenRadio.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        operatorsHiddenRadio.setTextAppearance(activity, 16973892);
        group.addView(operatorsHiddenRadio);

        operatorsShownRadio = new RadioButton(activity);
        operatorsShownRadio.setId(2131230887);
        operatorsShownRadio.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        operatorsShownRadio.setTextAppearance(activity, 16973892);
        group.addView(operatorsShownRadio);

        container.addView(group);
    }

    private void restoreButtonStyle() {
        if (settings.isVibrateOnKey()) {
            vibrateRadio.setChecked(true);
        } else {
            noVibrateRadio.setChecked(true);
        }
    }

    private View createDisplayView() {
        LinearLayout container = ViewFactory.createColumnLayout(getActivity());

        addDisplayCheckBoxes(container);
        addEngineCheckBoxes(container);
        addZoomSlider(container);
        addPrecisionInput(container);
        addDisplayCheckBoxesB(container);

        loadDisplay();
        return container;
    }

    private void addEngineCheckBoxes(ViewGroup container) {
        FragmentActivity activity = getActivity();

        ViewFactory.createHeader(container, DisplayElement.decodeString((Object) ""));

        animateDisplayCheckBox = new CheckBox(activity);
        animateDisplayCheckBox.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        animateDisplayCheckBox.setTextAppearance(activity, 16973892);
        container.addView(animateDisplayCheckBox);

        showHintsCheckBox = new CheckBox(activity);
        showHintsCheckBox.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        showHintsCheckBox.setTextAppearance(activity, 16973892);
        container.addView(showHintsCheckBox);
    }

    private void addNBaseCheckBox(ViewGroup container) {
        FragmentActivity activity = getActivity();

        ViewFactory.createHeader(container, XorStrings.xorDecode((Object) ""));

        nBaseExtraCheckBox = new CheckBox(activity);
        nBaseExtraCheckBox.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        nBaseExtraCheckBox.setTextAppearance(activity, 16973892);
        container.addView(nBaseExtraCheckBox);
    }

    private void loadHapticMode() {
        switch (settings.getHapticMode()) {
            case LONG:
                hapticLongRadio.setChecked(true);
                break;

            case SHORT:
                hapticShortRadio.setChecked(true);
                break;

            case OFF:
                hapticOffRadio.setChecked(true);
                break;

            default:
                Check.unexpected(XorStrings.xorDecode((Object) ""));
                break;
        }
    }

    private void addDisplayCheckBoxesB(ViewGroup container) {
        FragmentActivity activity = getActivity();

        ViewFactory.createHeader(container, DisplayElement.decodeString((Object) ""));

        darkThemeCheckBox = new CheckBox(activity);
        darkThemeCheckBox.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        darkThemeCheckBox.setTextAppearance(activity, 16973892);
        container.addView(darkThemeCheckBox);

        if (LayoutSettingsDialog.isLargeScreenDevice()) {
            hideKeyboardCheckBox = new CheckBox(activity);
            hideKeyboardCheckBox.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
            hideKeyboardCheckBox.setTextAppearance(activity, 16973892);
            container.addView(hideKeyboardCheckBox);
        }

        keepHistoryCheckBox = new CheckBox(activity);
        keepHistoryCheckBox.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        keepHistoryCheckBox.setTextAppearance(activity, 16973892);
        container.addView(keepHistoryCheckBox);
    }

    private void addZoomSlider(ViewGroup container) {
        FragmentActivity activity = getActivity();

        ViewFactory.createHeader(container, XorStrings.xorDecode((Object) ""));

        int paddingPx = (int) UiUtils.dpToPx(15.0f);

        LinearLayout row = new LinearLayout(activity);

        zoomLabel = new TextView(activity);
        zoomLabel.setTextAppearance(activity, 16973892);
        zoomLabel.setPadding(0, 0, paddingPx, 0);
        row.addView(zoomLabel);

        zoomSeekBar = new SeekBar(activity);
        zoomSeekBar.setMax(150);
        zoomSeekBar.setKeyProgressIncrement(ZOOM_STEP);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBarSnapListener(this));

        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(-1, -2);
        seekParams.gravity = 16;
        row.addView(zoomSeekBar, seekParams);

        row.setPadding(0, 0, 0, paddingPx);
        container.addView(row);

        row.post(new TouchAreaRunnable(this, row));

        zoomPreviewView = new OverlayView(
            activity,
            HandlerRegistry.getFallbackHandler().getKey(),
            false,
            true);

        Expression expression = new ExpressionParser(',').parseExpression("");
        CalculatorEntry entry = new CalculatorEntry();
        entry.setExpression(expression);
        zoomPreviewView.setEntry(entry);
        zoomPreviewView.setArrowAlignment(AlignMode.CENTER);
        zoomPreviewView.setBase(NBase.DEFAULT);

        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(-1, -1);
        container.addView(zoomPreviewView, previewParams);

        updateZoomLabel();
    }

    private void addPrecisionInput(ViewGroup container) {
        FragmentActivity activity = getActivity();

        ViewFactory.createHeader(container, XorStrings.xorDecode((Object) ""));

        TableLayout table = new TableLayout(activity);
        table.setColumnStretchable(0, true);
        table.setColumnStretchable(1, true);

        TableRow row = new TableRow(activity);

        TextView label = new TextView(activity);
        label.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        label.setTextAppearance(activity, 16973892);
        row.addView(label, 0);

        precisionInput = new EditText(activity);
        precisionInput.setInputType(2);
        row.addView(precisionInput, 1);

        table.addView(row);
        container.addView(table);

        if (CalculatorEngine.getInstance().getCalculatorMode() != CalculatorMode.FX) {
            keySoundCheckBox = new CheckBox(activity);
            keySoundCheckBox.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
            keySoundCheckBox.setTextAppearance(activity, 16973892);
            container.addView(keySoundCheckBox);
        }

        soundCheckBox = new CheckBox(activity);
        soundCheckBox.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        soundCheckBox.setTextAppearance(activity, 16973892);
        container.addView(soundCheckBox);
    }

    private void addHapticRadios(ViewGroup container) {
        FragmentActivity activity = getActivity();

        ViewFactory.createHeader(container, XorStrings.xorDecode((Object) ""));

        RadioGroup group = new RadioGroup(activity);

        hapticOffRadio = new RadioButton(activity);
        hapticOffRadio.setId(2131230812);
        hapticOffRadio.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        hapticOffRadio.setTextAppearance(activity, 16973892);
        group.addView(hapticOffRadio);

        hapticShortRadio = new RadioButton(activity);
        hapticShortRadio.setId(2131230814);
        hapticShortRadio.setText(StringResources.format(XorStrings.xorDecode((Object) ""), new Object[0]));
        hapticShortRadio.setTextAppearance(activity, 16973892);
        group.addView(hapticShortRadio);

        hapticLongRadio = new RadioButton(activity);
        hapticLongRadio.setId(2131230813);
        hapticLongRadio.setText(StringResources.format(DisplayElement.decodeString((Object) ""), new Object[0]));
        hapticLongRadio.setTextAppearance(activity, 16973892);
        group.addView(hapticLongRadio);

        container.addView(group);
    }

    private void loadDisplay() {
        autoSaveCheckBox.setChecked(settings.isAutoSave());
        animateDisplayCheckBox.setChecked(settings.isAnimateDisplay());
        hideLabelsCheckBox.setChecked(settings.isHideLabels());
        showHintsCheckBox.setChecked(settings.isShowHints());

        zoomSeekBar.setProgress((int) (settings.getFontScale() * 100.0f) - ZOOM_OFFSET);

        String mantissaDigits = settings.getMantissaDigits() != -1
            ? String.valueOf(settings.getMantissaDigits())
            : "";
        precisionInput.setText(String.valueOf(mantissaDigits));

        if (CalculatorEngine.getInstance().getCalculatorMode() != CalculatorMode.FX) {
            keySoundCheckBox.setChecked(settings.isKeySound());
        }
        soundCheckBox.setChecked(settings.isSoundEnabled());
        darkThemeCheckBox.setChecked(settings.isDarkTheme());

        if (LayoutSettingsDialog.isLargeScreenDevice()) {
            hideKeyboardCheckBox.setChecked(settings.isHideKeyboard());
        }

        keepHistoryCheckBox.setChecked(settings.isKeepHistory());
    }

    private void restoreButtonChoice() {
        if (settings.isShowOperators()) {
            operatorsShownRadio.setChecked(true);
        } else {
            operatorsHiddenRadio.setChecked(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        settings = ConstantMemory.getInstance();
        SettingsActivity activity = (SettingsActivity) getActivity();
        activity.getSupportActionBar().setTitle(getDetailTitle());
        ScrollView scrollView = new ScrollView(activity);
        View content;
        switch (getDetailId()) {
            case "precision":
                content = createPrecisionView();
                break;
            case "formatting":
                content = createFormattingView();
                break;
            case "expression":
                content = createExpressionView();
                break;
            case "nBase":
                content = createNBaseView();
                break;
            case "display":
                content = createDisplayView();
                break;
            case "buttons":
                content = createButtonsView();
                break;
            default:
                content = null;
                break;
        }
        content.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        scrollView.addView(content);
        return scrollView;
    }

    private View createButtonsView() {
        LinearLayout container = ViewFactory.createColumnLayout(getActivity());

        addHapticRadios(container);
        addButtonsSlider(container);
        addButtonTypeRadios(container);
        addButtonStyleRadios(container);

        loadButtons();
        return container;
    }

    public static CheckPanel newInstance(String page) {
        String detailId = page == null ? getPageId(0) : page;
        CheckPanel checkPanel = new CheckPanel();
        Bundle arguments = new Bundle();
        arguments.putString("", detailId);
        checkPanel.setArguments(arguments);
        return checkPanel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LifecycleLogger.appendLine(DisplayElement.decodeString((Object) ""));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        LifecycleLogger.appendLine(DisplayElement.decodeString((Object) ""));
        saveCurrentPage();
        SettingsActivity.resetSettings();
        super.onDestroyView();
    }

    public void refreshPage() {
        switch (getDetailId()) {
            case "precision":
                loadPrecision();
                return;
            case "formatting":
                loadFormatting();
                return;
            case "expression":
                restoreExpressionChoice();
                return;
            case "nBase":
                loadNBaseSpinners();
                return;
            case "display":
                loadDisplay();
                return;
            case "buttons":
                loadButtons();
                break;
            default:
                break;
        }
    }

    @Override
    public String getTitle2() {
        return ((SettingsActivity) getActivity()).getTitle() + XorStrings.xorDecode((Object) "") + getPageTitle(getDetailId());
    }

    public static String getPageTitle(String page) {
        return StringResources.format(new StringBuilder()
                .insert(0, XorStrings.xorDecode((Object) ""))
                .append(page)
                .append(DisplayElement.decodeString((Object) ""))
                .toString(), new Object[0]);
    }

    public static String getPageSummary(String page) {
        return StringResources.format(new StringBuilder()
                .insert(0, DisplayElement.decodeString((Object) ""))
                .append(page)
                .append(XorStrings.xorDecode((Object) ""))
                .toString(), new Object[0]);
    }

    public static int getPageCount() {
        return PAGE_COUNT;
    }

    public static String getPageId(int index) {
        switch (index) {
            case 0:
                return "precision";
            case 1:
                return "formatting";
            case 2:
                return "expression";
            case 3:
                return "nBase";
            case 4:
                return "display";
            case 5:
                return "buttons";
            default:
                return null;
        }
    }

    public String getDetailTitle() {
        return getTitle2();
    }

    // Names the settings list (HistoryAdapter2, ItemClickForwarder) gives the page lookups.
    public static String lookupKey(int index) {
        return getPageId(index);
    }

    public static String decodeTitle(String page) {
        return getPageTitle(page);
    }

    public static String buildPrefKey(String page) {
        return getPageSummary(page);
    }
}
