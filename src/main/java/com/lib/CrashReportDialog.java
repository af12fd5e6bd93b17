/*
 * Shows the screen report from SystemInfo in a dialog and can send it by email. The static
 * onCommand(CalculatorCommand) follows a three-key sequence over many calls and opens the dialog
 * when the sequence completes. onCreateDialog builds a scrollable text view with a positive and a
 * neutral button and gives the finished dialog to a DialogShowListener. sendReport mails the
 * report through SendCrashReportActivity and then dismisses the dialog.
 */
package com.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;
import com.calculator.fx570es.casiocalculator.SendCrashReportActivity;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;

public final class CrashReportDialog extends AlertDialogFragment {

    /**
     * Progress through the key sequence, 0, 1 or 2. The field is static, so every instance shares
     * it and it lasts between dialogs.
     */
    private static int currentState;

    /**
     * Tracks a key sequence that opens the crash report dialog.
     */
    public static void onCommand(CalculatorCommand command) {
        // Example: lB, lB, d, MC moves the state 0→1→1→2 and then opens the dialog; lB followed by
        // u drops it back to 0.
        switch (currentState) {
            case 0:
                if (command == CalculatorCommand.lB)
                    currentState = currentState + 1;
                else
                    currentState = 0;
                break;

            // A repeated lB keeps the sequence at step 1 instead of restarting it.
            case 1:
                if (command == CalculatorCommand.d)
                    currentState = currentState + 1;
                else if (command != CalculatorCommand.lB)
                    currentState = 0;
                break;

            // Any third key ends the sequence. A wrong key here restarts from 0, and even lB is
            // not counted as a new first step.
            case 2:
                currentState = 0;
                if (command == CalculatorCommand.LC || command == CalculatorCommand.u || command == CalculatorCommand.MC) {
                    final CrashReportDialog dialog = new CrashReportDialog();
                    dialog.showSafely(TouchState.decodeString(""));
                }
                break;
        }
    }

    public CrashReportDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        Object obj;
        LinearLayout linearlayout;
        String screenReport;
        int padding;

        LifecycleLogger.appendText(TouchState.decodeString(""));

        obj = new android.app.AlertDialog.Builder(UiUtils.getMainActivity());
        final CalculatorActivity activity = UiUtils.getMainActivity();
        ((android.app.AlertDialog.Builder) (obj)).setTitle(StringResources.format(Formatter.decode(""), new Object[0]));
        // 15 dp converted to pixels, used as padding on all four sides of the report.
        padding = (int) UiUtils.dpToPx(15F);
        // The ScrollView lets a report taller than the dialog be scrolled.
        final ScrollView scrollView = new ScrollView(activity);
        linearlayout = new LinearLayout(activity);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setPadding(padding, padding, padding, padding);

        screenReport = SystemInfo.buildScreenReport();
        final TextView textView = new TextView(UiUtils.getMainActivity());
        textView.setText(screenReport);
        // Lets the report wrap over many lines.
        textView.setSingleLine(false);
        linearlayout.addView(textView);

        scrollView.addView(linearlayout);
        ((android.app.AlertDialog.Builder) (obj)).setView(scrollView);

        ((android.app.AlertDialog.Builder) (obj)).setPositiveButton(
                        StringResources.format(TouchState.decodeString(""), new Object[0]), null);

        ((android.app.AlertDialog.Builder) (obj)).setNeutralButton(
                StringResources.format(Formatter.decode(""), new Object[0]), null);

        // Both buttons were given null listeners on the builder. The created dialog and this
        // fragment go to a DialogShowListener, which is attached before the dialog is shown.
        AlertDialog alertdialog = ((android.app.AlertDialog.Builder) (obj)).create();
        alertdialog.setOnShowListener(new DialogShowListener(this, alertdialog));

        return alertdialog;
    }

    /**
     * Builds the screen report again at send time instead of reusing the text shown in the dialog,
     * mails it, and then closes the dialog.
     */
    private void sendReport() {
        SendCrashReportActivity.sendCrashEmail(UiUtils.getMainActivity(),
                StringResources.format(Formatter.decode(""), new Object[0]),
                SystemInfo.buildScreenReport());
        dismiss();
    }

    /**
     * Static method to trigger report send from another class
     */
    public static void sendReportFor(CrashReportDialog dialog) {
        dialog.sendReport();
    }

    /**
     * Same as {@link #sendReportFor(CrashReportDialog)}, the name {@link ButtonClickListener} calls.
     */
    public static void onCommand(CrashReportDialog dialog) {
        dialog.sendReport();
    }

}
