package com.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

// Sets the click listeners of the positive and negative buttons once the dialog is shown.
public final class AlertDialogListener implements DialogInterface.OnShowListener {
  public final AlertDialog dialog;
  public final LayoutSettingsDialog owner;
  // the name the button listeners read the dialog by
  public final LayoutSettingsDialog host;

  @Override
  public void onShow(DialogInterface dialogInterface) {
    dialog.getButton(-1).setOnClickListener(new ButtonClickHandler(this));
    dialog.getButton(-2).setOnClickListener(new ButtonClickListener2(this));
  }

  public AlertDialogListener(LayoutSettingsDialog owner, AlertDialog dialog) {
    this.owner = owner;
    this.host = owner;
    this.dialog = dialog;
  }
}
