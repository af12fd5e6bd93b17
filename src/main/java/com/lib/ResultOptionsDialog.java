/*
 * Shows a dialog of copy and paste choices and runs the one picked. onCreateDialog calls
 * loadEntries, which fills two parallel lists: types holds each entry's kind and payloads its
 * data. A memory text entry comes first only in COMPLEX mode, followed by display text and then a
 * pasted expression. Running a calculation evaluates its expression, each text kind copies its
 * text to the clipboard, and any handled entry dismisses the dialog. Static accessors expose the
 * lists, section building and execution to other classes.
 */
package com.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;

import java.util.ArrayList;
import java.util.List;

public final class ResultOptionsDialog extends AlertDialogFragment {
    /**
     * Entry kinds stored in types; each index in types matches the same index in payloads.
     */
    private static final int TYPE_CALCULATION = 3;
    private static final int TYPE_MODE_TEXT = 1;
    private static final int TYPE_SAVED_TEXT = 2;
    private List payloads;
    private List types;

    private void loadEntries() {
        // Both lists are rebuilt inside the engine lock, so the mode check and clipboard reads
        // happen as one step against the engine.
        synchronized (CalculatorEngine.LOCK) {
            types = new ArrayList();
            payloads = new ArrayList();
            if (CalculatorEngine.getInstance().getCalculatorMode() == CalculatorMode.COMPLEX) {
                String modeText = ClipboardUtils.readMemoryText();
                types.add(TYPE_MODE_TEXT);
                payloads.add(modeText);
            }
            types.add(TYPE_SAVED_TEXT);
            payloads.add(ClipboardUtils.readDisplayText());
            types.add(TYPE_CALCULATION);
            Expression expression = ClipboardUtils.pasteExpression();
            payloads.add(expression);
        }
    }

    /**
     * Dispatches on the kind at index. A calculation entry with a null expression does nothing and
     * leaves the dialog open. The two text kinds copy and dismiss without checking their text.
     */
    private void executeEntry(int index) {
        CalculatorEngine engine = CalculatorEngine.getInstance();
        boolean handled = false;
        switch (((Integer) types.get(index)).intValue()) {
            case TYPE_CALCULATION /*3*/:
                Expression expression = (Expression) payloads.get(index);
                if (expression != null) {
                    LifecycleLogger.appendText(DisplayElement.decodeString((Object) ""));
                    engine.evaluateExpression(expression, false, false);
                    handled = true;
                    break;
                }
                break;
            case TYPE_MODE_TEXT /*1*/:
                String modeText = (String) payloads.get(index);
                LifecycleLogger.appendText(StringDecoder.decode(""));
                ClipboardUtils.copyToClipboard(modeText);
                handled = true;
                break;
            case TYPE_SAVED_TEXT /*2*/:
                String displayText = (String) payloads.get(index);
                LifecycleLogger.appendText(DisplayElement.decodeString((Object) ""));
                ClipboardUtils.copyToClipboard(displayText);
                handled = true;
                break;
        }
        if (handled) {
            dismissSafely();
        }
    }

    /**
     * Builds one titled section with a shrunk, unhighlighted display view. While isLoading is true
     * the view shows placeholder text; otherwise it shows whichever of modeText and expression is
     * non-null, with expression set after the text. Taps go to a RowTouchListener given this
     * dialog and index.
     */
    private LinearLayout buildSection(int index, String title, String modeText,
            Expression expression, boolean isLoading) {
        CalculatorActivity activity = UiUtils.getMainActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        titleView.setPadding(0, (int) UiUtils.dpToPx(10.0f), 0, (int) UiUtils.dpToPx(5.0f));
        layout.addView(titleView);
        CalculatorDisplayView2 view = new CalculatorDisplayView2(activity, UiUtils.getOptionalKey(true), false, true);
        if (!isLoading) {
            if (modeText != null) {
                view.setText(modeText, false);
            }
            if (expression != null) {
                view.setSource(expression, false);
            }
        } else {
            view.setPrimaryText(StringResources.format(
                    DisplayElement.decodeString((Object) ""), new Object[0]), false);
        }
        view.setBase(CalculatorEngine.getInstance().getState().getNumberBase());
        view.setShrink(true);
        view.setHighlighted(false);
        view.setMode(AlignMode.PRIMARY);
        view.setTapHandler(new RowTouchListener(this, index));
        layout.addView(view);
        return layout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LifecycleLogger.appendText(StringDecoder.decode(""));
        // Entries must exist before the adapter below reads them.
        loadEntries();
        CalculatorActivity activity = UiUtils.getMainActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringResources.format(
                DisplayElement.decodeString((Object) ""), new Object[0]));
        LinearLayout layout = ViewFactory.createColumnLayout(activity);
        builder.setView(layout);
        ListView listView = new ListView(UiUtils.getMainActivity());
        listView.setAdapter(new MenuAdapter2(this, activity));
        listView.setOnItemClickListener(new ListItemClickListener(this));
        layout.addView(listView);
        builder.setNegativeButton(StringResources.format(
                StringDecoder.decode(""), new Object[0]),
                new DismissClickListener(this));
        return builder.create();
    }

    /**
     * Static accessors that give other classes this dialog's private members.
     */
    public static LinearLayout buildSectionOf(ResultOptionsDialog dialog, int index, String title,
            String modeText, Expression expression, boolean isLoading) {
        return dialog.buildSection(index, title, modeText, expression, isLoading);
    }

    public static List getTypes(ResultOptionsDialog dialog) {
        return dialog.types;
    }

    public static void executeEntryOf(ResultOptionsDialog dialog, int index) {
        dialog.executeEntry(index);
    }

    public static List getPayloads(ResultOptionsDialog dialog) {
        return dialog.payloads;
    }
}
