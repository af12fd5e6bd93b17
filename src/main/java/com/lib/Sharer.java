package com.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;
import com.calculator.fx570es.casiocalculator.R;

/**
 * The about dialog of the main screen: the app's name and version, a button that shares the app
 * and one that closes the dialog.
 */
public final class Sharer extends AlertDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CalculatorActivity activity = UiUtils.getMainActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // no version to show
        }
        builder.setMessage(version);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNeutralButton(R.string.share, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener6(this, dialog));
        return dialog;
    }

    /** Offers the app's name to the apps that can send text, then closes the dialog. */
    public static void share(Sharer sharer) {
        CalculatorActivity activity = UiUtils.getMainActivity();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
        sharer.dismissSafely();
    }

    /** Closes the dialog. */
    public void resetActionUI() {
        dismissSafely();
    }
}
