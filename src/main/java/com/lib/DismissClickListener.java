/*
 * A dialog button handler that appends a lifecycle log entry and then dismisses the
 * ResultOptionsDialog it was constructed with.
 */
package com.lib;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
  public final ResultOptionsDialog listener;

  public DismissClickListener(ResultOptionsDialog listener)
  {
    this.listener = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    LifecycleLogger.appendText(BuildInfo.decodeString(""));
    listener.dismiss();
  }
}
