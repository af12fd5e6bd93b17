/*
 * Builds popup menus for angle conversion, number display form, fixed/scientific/engineering
 * format and power-of-ten scaling, and dispatches the integer ids of their items back to the
 * calculator engine. Each menu item carries one of the ids below. handleButton maps an id to an
 * engine call, and after a format or angle change it runs the press action of a layer button on
 * the calculator view. The number and format menus preview the current expression in each form:
 * the expression is copied under CalculatorEngine.LOCK, reduced in a CalculationTask, and
 * formatted to fit a share of the given screen width.
 */
package com.lib;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ResultComplexity;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

public final class KeypadFactory {
    /**
     * Angle items 101 to 106. Each passes a pair of TrigonometricMode values to
     * engine.onTrigChanged, and buildTrigPanel groups the items in pairs by their first mode.
     */
    public static final int BUTTON_ANGLE_101 = 101;
    public static final int BUTTON_ANGLE_102 = 102;
    public static final int BUTTON_ANGLE_103 = 103;
    public static final int BUTTON_ANGLE_104 = 104;
    public static final int BUTTON_ANGLE_105 = 105;
    public static final int BUTTON_ANGLE_106 = 106;
    /**
     * Format items 301 to 305, one per NumberFSEMode.
     */
    public static final int BUTTON_FSE_301 = 301;
    public static final int BUTTON_FSE_302 = 302;
    public static final int BUTTON_FSE_303 = 303;
    public static final int BUTTON_FSE_304 = 304;
    public static final int BUTTON_FSE_305 = 305;
    /**
     * Display-form items 201 to 205, one per NumberDisplayMode.
     */
    public static final int BUTTON_MODE_201 = 201;
    public static final int BUTTON_MODE_202 = 202;
    public static final int BUTTON_MODE_203 = 203;
    public static final int BUTTON_MODE_204 = 204;
    public static final int BUTTON_MODE_205 = 205;
    /**
     * Ids at or above this value fall to the default branch of handleButton and are treated as
     * scale items; none of the fixed ids above reaches it.
     */
    public static final int BUTTON_OFFSET_400 = 400;
    /**
     * Base for scale item ids. addPowerButton adds the power to it, giving 426 to 474 for powers
     * -24 to 24.
     */
    public static final int BUTTON_EXTRA_450 = 450;

    /**
     * Logs the id through LifecycleLogger before dispatching. Returns true for every handled id,
     * and false only for an id below 400 that matches no case.
     */
    public static boolean handleButton(CalculatorEngine engine, CalculatorView engineView, int buttonId) {
        LifecycleLogger.appendText(Formatter.decode("") + buttonId);
        switch (buttonId) {
            case BUTTON_MODE_201:
                engine.setFormat(NumberDisplayMode.DECIMAL, null);
                return true;
            case BUTTON_MODE_202:
                engine.setFormat(NumberDisplayMode.EXACT, null);
                return true;
            case BUTTON_MODE_203:
                engine.setFormat(NumberDisplayMode.IMPROPER_FRACTION, null);
                return true;
            case BUTTON_MODE_204:
                engine.setFormat(NumberDisplayMode.DEG_MIN_SEC, null);
                return true;
            case BUTTON_MODE_205:
                engine.setFormat(NumberDisplayMode.POLAR, null);
                return true;
            case BUTTON_ANGLE_101:
                applyTrigMode(engine, engineView, TrigonometricMode.DEGREE, TrigonometricMode.RADIAN);
                return true;
            case BUTTON_ANGLE_102:
                applyTrigMode(engine, engineView, TrigonometricMode.DEGREE, TrigonometricMode.GRADIAN);
                return true;
            case BUTTON_ANGLE_103:
                applyTrigMode(engine, engineView, TrigonometricMode.RADIAN, TrigonometricMode.DEGREE);
                return true;
            case BUTTON_ANGLE_104:
                applyTrigMode(engine, engineView, TrigonometricMode.RADIAN, TrigonometricMode.GRADIAN);
                return true;
            case BUTTON_ANGLE_105:
                applyTrigMode(engine, engineView, TrigonometricMode.GRADIAN, TrigonometricMode.DEGREE);
                return true;
            case BUTTON_ANGLE_106:
                applyTrigMode(engine, engineView, TrigonometricMode.GRADIAN, TrigonometricMode.RADIAN);
                return true;
            case BUTTON_FSE_301:
                applyFseMode(engine, engineView, NumberFSEMode.NORMAL);
                return true;
            case BUTTON_FSE_302:
                applyFseMode(engine, engineView, NumberFSEMode.FIX);
                return true;
            case BUTTON_FSE_303:
                applyFseMode(engine, engineView, NumberFSEMode.SCI);
                return true;
            case BUTTON_FSE_304:
                applyFseMode(engine, engineView, NumberFSEMode.ENG);
                return true;
            case BUTTON_FSE_305:
                applyFseMode(engine, engineView, NumberFSEMode.ENG_PREFIX);
                return true;
            default:
                // Turns scale ids back into their power: id 447 gives handleDigit(-3), and id 462
                // gives handleDigit(12). Any id from 400 to 449 also lands here, with a negative
                // argument.
                if (buttonId >= BUTTON_OFFSET_400) {
                    engine.handleDigit(buttonId - BUTTON_EXTRA_450);
                    return true;
                }
                return false;
        }
    }

    /**
     * Keeps POLAR and maps every other display form to DECIMAL, so choosing a format never leaves
     * the calculator in an exact, fraction or degree form.
     */
    private static NumberDisplayMode currentDisplayMode(CalculatorEngine engine) {
        return engine.getDisplayMode() == NumberDisplayMode.POLAR ? NumberDisplayMode.POLAR : NumberDisplayMode.DECIMAL;
    }

    private static void applyFseMode(CalculatorEngine engine, CalculatorView engineView, NumberFSEMode mode) {
        engine.setFormat(currentDisplayMode(engine), mode);
        // Runs the memory layer button's press action after the format change, but only when that
        // button has one.
        KeyButtonView button = engineView.getMemoryLayer();
        if (button.getPressAction() != null) {
            button.getPressAction().execute();
        }
    }

    private static void applyTrigMode(CalculatorEngine engine, CalculatorView engineView, TrigonometricMode targetDegrees, TrigonometricMode currentMode) {
        engine.onTrigChanged(targetDegrees, currentMode);
        KeyButtonView button = engineView.getModeLayer();
        if (button.getPressAction() != null) {
            button.getPressAction().execute();
        }
    }

    /**
     * Lists the three pairs of angle items. The pair whose first mode equals the current angle
     * mode is placed above the divider, and the other two follow it; in RADIAN mode, for example,
     * items 103 and 104 come first. An angle mode outside the three cases yields a dialog with
     * only its header.
     */
    public static PopupDialog buildTrigPanel(Context context, IndexPredicate predicate) {
        PopupDialog dialog = PopupDialog.createPopup(context, DialogStyle.MENU);
        dialog.addHeader(SeriesPair.unscramble(""));
        TrigonometricMode mode = CalculatorEngine.getInstance().getState().getAngleMode();
        switch (mode) {
            case DEGREE:
                addFirstRowButtons(dialog, predicate);
                dialog.addDivider(context, true);
                addMiscButtons(dialog, predicate);
                addSecondRowButtons(dialog, predicate);
                break;
            case RADIAN:
                addMiscButtons(dialog, predicate);
                dialog.addDivider(context, true);
                addFirstRowButtons(dialog, predicate);
                addSecondRowButtons(dialog, predicate);
                break;
            case GRADIAN:
                addSecondRowButtons(dialog, predicate);
                dialog.addDivider(context, true);
                addFirstRowButtons(dialog, predicate);
                addMiscButtons(dialog, predicate);
                break;
        }
        return dialog;
    }

    private static void addMiscButtons(PopupDialog dialog, IndexPredicate predicate) {
        Context context = dialog.getContext();
        dialog.createItemView(context, BUTTON_ANGLE_103, SeriesPair.unscramble(""), predicate);
        dialog.createItemView(context, BUTTON_ANGLE_104, Formatter.decode(""), predicate);
    }

    private static void addSecondRowButtons(PopupDialog dialog, IndexPredicate predicate) {
        Context context = dialog.getContext();
        dialog.createItemView(context, BUTTON_ANGLE_105, SeriesPair.unscramble(""), predicate);
        dialog.createItemView(context, BUTTON_ANGLE_106, Formatter.decode(""), predicate);
    }

    private static void addFirstRowButtons(PopupDialog dialog, IndexPredicate predicate) {
        Context context = dialog.getContext();
        dialog.createItemView(context, BUTTON_ANGLE_101, Formatter.decode(""), predicate);
        dialog.createItemView(context, BUTTON_ANGLE_102, SeriesPair.unscramble(""), predicate);
    }

    /**
     * Adds one format item whose label embeds a preview of the expression. Thirty space widths are
     * reserved for the label text when sizing the preview.
     */
    private static void addFormattedButton(Context context, IndexPredicate predicate, PopupDialog dialog, int buttonId, String labelFormat, NumberDisplayMode displayMode, NumberFSEMode fseMode, Expression expression, int state) {
        CalculatorEngine engine = CalculatorEngine.getInstance();
        String formatted = formatResult(expression, displayMode, fseMode, 30, state);
        View button = dialog.createItemView(context, buttonId, StringResources.format(labelFormat, 30, formatted), predicate);
        // In touch mode Android lets a view take focus only if it is focusable in touch mode. The
        // flag is therefore switched on just long enough to focus the active format's item, then
        // switched off again.
        if (fseMode == engine.getFseMode()) {
            button.setFocusableInTouchMode(true);
            button.requestFocus();
            button.setFocusableInTouchMode(false);
        }
    }

    /**
     * Works like addFormattedButton but for a display form: it reserves 40 space widths and uses
     * the engine's current FSE mode. The item for the current display form requests focus.
     */
    private static void addSimpleButton(Context context, IndexPredicate predicate, PopupDialog dialog, int buttonId, String labelFormat, NumberDisplayMode displayMode, Expression expression, int state) {
        CalculatorEngine engine = CalculatorEngine.getInstance();
        NumberFSEMode fseMode = engine.getFseMode();
        NumberDisplayMode currentMode = engine.getDisplayMode();
        String formatted = formatResult(expression, displayMode, fseMode, 40, state);
        View button = dialog.createItemView(context, buttonId, StringResources.format(labelFormat, 40, formatted), predicate);
        if (displayMode == currentMode) {
            button.requestFocus();
        }
    }

    public static PopupDialog buildNumberPanel(Context context, IndexPredicate predicate, int screenWidth) {
        CalculatorEngine engine = CalculatorEngine.getInstance();
        CalculatorMode mode = engine.getCalculatorMode();
        PopupDialog dialog = PopupDialog.createPopup(context, DialogStyle.MENU);
        dialog.addHeader(Formatter.decode(""));
        ExpressionSimplifier parser = engine.getParser();
        // decimalResult holds the EXACT reduction (COMPLEX_EXACT in complex mode) and feeds the
        // exact and improper-fraction items. fracResult holds the DECIMAL reduction and feeds the
        // decimal and degree-minute-second items.
        ExpressionEngine$ReduceMode decimalReduce = mode == CalculatorMode.COMPLEX ? ExpressionEngine$ReduceMode.COMPLEX_EXACT : ExpressionEngine$ReduceMode.EXACT;
        Expression decimalResult = reduceCurrentExpression(decimalReduce, engine.resultComplexityFor(NumberDisplayMode.EXACT));
        Expression fracResult = reduceCurrentExpression(ExpressionEngine$ReduceMode.DECIMAL, engine.resultComplexityFor(NumberDisplayMode.DECIMAL));
        addSimpleButton(context, predicate, dialog, BUTTON_MODE_201, SeriesPair.unscramble(""), NumberDisplayMode.DECIMAL, fracResult, screenWidth);
        addSimpleButton(context, predicate, dialog, BUTTON_MODE_202, mode == CalculatorMode.COMPLEX ? Formatter.decode("") : SeriesPair.unscramble(""), NumberDisplayMode.EXACT, decimalResult, screenWidth);
        addSimpleButton(context, predicate, dialog, BUTTON_MODE_203, Formatter.decode(""), NumberDisplayMode.IMPROPER_FRACTION, decimalResult, screenWidth);
        addSimpleButton(context, predicate, dialog, BUTTON_MODE_204, SeriesPair.unscramble(""), NumberDisplayMode.DEG_MIN_SEC, fracResult, screenWidth);
        // The polar item appears only when the status bar setting is on and the calculator is in
        // FX mode. Its preview converts the decimal reduction into a complex value for the current
        // angle mode. A CalculatorException leaves the preview blank.
        boolean showRange = ConstantMemory.getInstance().isStatusBar() && mode == CalculatorMode.FX;
        if (showRange) {
            Expression rangeResult = null;
            if (fracResult != null) {
                try {
                    DecimalPair value = parser.toComplexValue(fracResult, engine.getState().getAngleMode());
                    if (value != null) {
                        rangeResult = CommandFactory.fromPair(value);
                    }
                } catch (CalculatorException e) {
                    rangeResult = null;
                }
            }
            addSimpleButton(context, predicate, dialog, BUTTON_MODE_205, Formatter.decode(""), NumberDisplayMode.POLAR, rangeResult, screenWidth);
        }
        return dialog;
    }

    public static PopupDialog buildFsePanel(Context context, IndexPredicate predicate, int screenWidth) {
        CalculatorEngine engine = CalculatorEngine.getInstance();
        NumberDisplayMode displayMode = currentDisplayMode(engine);
        Expression parsed = reduceCurrentExpression(ExpressionEngine$ReduceMode.DECIMAL, engine.resultComplexityFor(NumberDisplayMode.DECIMAL));
        PopupDialog dialog = PopupDialog.createPopup(context, DialogStyle.MENU);
        dialog.addHeader(SeriesPair.unscramble(""));
        // All five items share one decimal reduction and differ only in the FSE mode used to
        // format their preview.
        addFormattedButton(context, predicate, dialog, BUTTON_FSE_301, Formatter.decode(""), displayMode, NumberFSEMode.NORMAL, parsed, screenWidth);
        addFormattedButton(context, predicate, dialog, BUTTON_FSE_302, SeriesPair.unscramble(""), displayMode, NumberFSEMode.FIX, parsed, screenWidth);
        addFormattedButton(context, predicate, dialog, BUTTON_FSE_303, Formatter.decode(""), displayMode, NumberFSEMode.SCI, parsed, screenWidth);
        addFormattedButton(context, predicate, dialog, BUTTON_FSE_304, SeriesPair.unscramble(""), displayMode, NumberFSEMode.ENG, parsed, screenWidth);
        addFormattedButton(context, predicate, dialog, BUTTON_FSE_305, Formatter.decode(""), displayMode, NumberFSEMode.ENG_PREFIX, parsed, screenWidth);
        return dialog;
    }

    /**
     * Sixteen scale items cover powers -24 to 24 in steps of 3, leaving out 0, with a divider
     * between the negative and positive powers.
     */
    public static PopupDialog buildScalePanel(Context context, IndexPredicate predicate) {
        PopupDialog dialog = PopupDialog.createPopup(context, DialogStyle.MENU);
        dialog.addHeader(SeriesPair.unscramble(""));
        addPowerButton(context, predicate, dialog, Formatter.decode(""), -24);
        addPowerButton(context, predicate, dialog, SeriesPair.unscramble(""), -21);
        addPowerButton(context, predicate, dialog, Formatter.decode(""), -18);
        addPowerButton(context, predicate, dialog, SeriesPair.unscramble(""), -15);
        addPowerButton(context, predicate, dialog, Formatter.decode(""), -12);
        addPowerButton(context, predicate, dialog, SeriesPair.unscramble(""), -9);
        addPowerButton(context, predicate, dialog, Formatter.decode(""), -6);
        addPowerButton(context, predicate, dialog, SeriesPair.unscramble(""), -3);
        dialog.addDivider(context, true);
        addPowerButton(context, predicate, dialog, Formatter.decode(""), 3);
        addPowerButton(context, predicate, dialog, SeriesPair.unscramble(""), 6);
        addPowerButton(context, predicate, dialog, Formatter.decode(""), 9);
        addPowerButton(context, predicate, dialog, SeriesPair.unscramble(""), 12);
        addPowerButton(context, predicate, dialog, Formatter.decode(""), 15);
        addPowerButton(context, predicate, dialog, SeriesPair.unscramble(""), 18);
        addPowerButton(context, predicate, dialog, Formatter.decode(""), 21);
        addPowerButton(context, predicate, dialog, SeriesPair.unscramble(""), 24);
        return dialog;
    }

    public static void addPowerButton(Context context, IndexPredicate predicate, PopupDialog dialog, String label, int power) {
        // Example: power -9 gives id 441, which handleButton turns back into handleDigit(-9).
        int buttonId = BUTTON_EXTRA_450 + power;
        // The label is assembled from several resource-formatted pieces around the given label and
        // ends with the power written in decimal.
        String buttonLabel = new StringBuilder()
                .insert(0, SeriesPair.unscramble(""))
                .append(StringResources.format(new StringBuilder().insert(0, Formatter.decode("")).append(label).append(SeriesPair.unscramble("")).toString()))
                .append(Formatter.decode(""))
                .append(StringResources.format(new StringBuilder().insert(0, SeriesPair.unscramble("")).append(label).append(Formatter.decode("")).toString()))
                .append(SeriesPair.unscramble(""))
                .append(StringResources.format(Formatter.decode("")))
                .append(String.valueOf(power)).toString();
        dialog.createItemView(context, buttonId, buttonLabel, predicate);
    }

    /**
     * Returns an empty string when there is no result, when the result's shape does not suit the
     * requested display form, or when formatting throws a CalculatorException.
     */
    private static String formatResult(Expression result, NumberDisplayMode displayMode, NumberFSEMode fseMode, int maxSpaces, int state) {
        if (result == null) {
            return "";
        }
        if (displayMode == NumberDisplayMode.IMPROPER_FRACTION && !CommandFactory.isImproperFraction(result)) {
            return "";
        }
        if (displayMode == NumberDisplayMode.DEG_MIN_SEC && !CommandFactory.isNumberOrFraction(result)) {
            return "";
        }
        if (displayMode == NumberDisplayMode.POLAR && !CommandFactory.isMixedFraction(result)) {
            return "";
        }
        int textSize = UiUtils.resolveThemeTextSize(android.R.attr.textAppearanceSmall);
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // Width left for the preview is 75% of the given width minus maxSpaces widths of a space.
        // Example: a width of 1000 px, a 10 px space and 40 spaces give 750 - 400 = 350 px.
        int availableWidth = (int) ((double) state * 0.75d - (double) (paint.measureText(" ") * maxSpaces));
        try {
            return NumberFormatter2.formatExpression(result, displayMode, fseMode, availableWidth);
        } catch (CalculatorException e) {
            return "";
        }
    }

    /**
     * Picks the expression to preview and copies it with its ids while holding the lock. It then
     * reduces the copy in a CalculationTask outside the lock and returns the task's getNextState.
     */
    private static Expression reduceCurrentExpression(ExpressionEngine$ReduceMode reduceMode, ExpressionEngine$ResultComplexity resultComplexity) {
        CalculatorEngine engine = CalculatorEngine.getInstance();
        Expression expressionCopy;
        synchronized (CalculatorEngine.LOCK) {
            Expression expression;
            if (engine.getState() instanceof CalculatorState) {
                expression = ((CalculatorState) engine.getState()).getInputExpression();
            } else {
                expression = null;
            }
            // With no input expression, falls back to the last value unless the state has an
            // error. If neither exists, null is returned and no task runs.
            if (expression == null) {
                if (!engine.getState().hasError()) {
                    expression = engine.getLastValue();
                }
                if (expression == null) {
                    return null;
                }
            } else if (engine.getReduceModeFor(engine.getDisplayMode()) == reduceMode) {
                // When the engine already reduces the current display form with the requested
                // mode, the input expression itself is returned without running a calculation.
                return expression;
            }
            // In complex mode the editor's expression replaces the chosen one; this cast relies on
            // the state being a CalculationState.
            if (engine.getCalculatorMode() == CalculatorMode.COMPLEX) {
                expression = ((CalculationState) engine.getState()).getEditor().getExpression();
            }
            expressionCopy = expression.copy(true);
        }
        CalculationTask task = new CalculationTask(engine, reduceMode, resultComplexity, expressionCopy);
        task.start();
        return task.getNextState();
    }

    /**
     * Walks the string from its last character to its first, XORing characters alternately with 40
     * and 101. The last character always uses 40, so the key an index gets depends on the length.
     * For length 4, indices 3, 2, 1 and 0 use 40, 101, 40 and 101. An empty string gives an empty
     * result.
     */
    public static String xorDecode(Object context) {
        String text = (String) context;
        int length = text.length();
        char[] buffer = new char[length];
        int i = length - 1;
        while (i >= 0) {
            buffer[i] = (char) (text.charAt(i) ^ 40);
            int prev = i - 1;
            if (prev < 0) {
                break;
            }
            buffer[prev] = (char) (text.charAt(prev) ^ 101);
            i = prev - 1;
        }
        return new String(buffer);
    }
}
