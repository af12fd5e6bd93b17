/*
 * Wraps a support DialogFragment with show and dismiss calls that check the host activity's state
 * first, plus static helpers that build plain framework AlertDialogs for a message or a
 * confirmation. showSafely and dismissSafely both treat CalculatorActivity specially and refuse to
 * act while it is not in the foreground; any other FragmentActivity is only checked for finishing.
 * Titles and button labels come from decoded strings passed through StringResources.format.
 */
package com.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;

public class AlertDialogFragment extends DialogFragment
{
    /**
     * Public and may stay null, in which case getCalculator falls back to the shared engine
     * instance.
     */
    public CalculatorEngine calculator;

    public CalculatorEngine getCalculator()
    {
        // An injected engine takes priority; otherwise each call returns
        // CalculatorEngine.getInstance() without storing it in the field.
        if (calculator != null) {
            return calculator;
        }
        return CalculatorEngine.getInstance();
    }

    public void setCalculator(CalculatorEngine calculator) {
        this.calculator = calculator;
    }

    public boolean showSafely(String tag)
    {
        // Falls back to UiUtils.getCurrentActivity when the fragment is not attached, which is the
        // case before it has first been shown.
        FragmentActivity localFragmentActivity = getActivity();
        if (localFragmentActivity == null) {
            localFragmentActivity = UiUtils.getCurrentActivity();
        }
        if ((localFragmentActivity instanceof CalculatorActivity))
        {
            CalculatorActivity activity = (CalculatorActivity)localFragmentActivity;
            // Showing commits a fragment transaction, which the support FragmentManager rejects
            // with an IllegalStateException once state has been saved, so this returns false
            // instead of showing.
            if ((!activity.isInForeground()) || (activity.isStateSaved())) {
                return false;
            }
        }
        boolean bool;
        // Returns true only after show has been called; a finishing activity yields false without
        // touching the fragment manager.
        if (localFragmentActivity.isFinishing()) {
            bool = false;
        }
        else {
            show(localFragmentActivity.getSupportFragmentManager(), tag);
            bool = true;
        }
        return bool;
    }

    public static void showMessage(Context context, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(StringResources.format(Assertions.decodeString(""), new Object[0]));
        builder.setMessage(StringResources.format(message, new Object[0]));
        builder.setPositiveButton(StringResources.format(BuildInfo.decodeString(""), new Object[0]), null);
        builder.setCancelable(true);
        builder.create().show();
    }

    public static void showConfirm(Context context, String paramString, View.OnClickListener positiveClick) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        localBuilder.setTitle(StringResources.format(Assertions.decodeString(""), new Object[0]));
        localBuilder.setMessage(StringResources.format(paramString, new Object[0]));
        localBuilder.setPositiveButton(
                StringResources.format(BuildInfo.decodeString(""), new Object[0]), null);
        localBuilder.setNegativeButton(StringResources.format(Assertions.decodeString(""), new Object[0]), null);
        localBuilder.setCancelable(true);
        AlertDialog dialog = localBuilder.create();
        // Both buttons get null listeners; positiveClick is handed, together with the dialog, to
        // the show listener, which runs once the dialog is displayed and its buttons exist.
        dialog.setOnShowListener(new DialogShowListener5(dialog, positiveClick));
        dialog.show();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        UiUtils.applyImmersiveMode(getActivity().getWindow());
    }

    public void dismissSafely() {
        FragmentActivity activity = getActivity();
        // A CalculatorActivity in the background is left as it is and only a log line is written;
        // other hosts are always dismissed.
        if (((activity instanceof CalculatorActivity)) && (!((CalculatorActivity)activity).isInForeground())) {
            String str = BuildInfo.decodeString("");
            LifecycleLogger.appendText(str);
            return;
        }
        dismiss();
        String str2 = Assertions.decodeString("");
        LifecycleLogger.appendText(str2);
    }

}
