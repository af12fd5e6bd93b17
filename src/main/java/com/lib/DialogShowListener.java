/*
 * When the dialog is shown, attaches a ButtonClickListener to its neutral button (-3). This must
 * wait for onShow, because AlertDialog.getButton returns null before the dialog is shown.
 */
package com.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {
   public final CrashReportDialog host;
   public final AlertDialog dialog;

   @Override
   public void onShow(DialogInterface unused) {
      this.dialog.getButton(-3).setOnClickListener(new ButtonClickListener(this));
   }

   public DialogShowListener(CrashReportDialog host, AlertDialog dialog) {
      this.host = host;
      this.dialog = dialog;
   }
}
