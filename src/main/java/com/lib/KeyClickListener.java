/*
 * On click, appends text from ExpressionProcessor.decodeString to LifecycleLogger, then has the
 * given listener's owner reset its action UI.
 */
package com.lib;

import android.view.View;

public final class KeyClickListener implements View.OnClickListener {
  public final DialogShowListener6 action;

  @Override // android.view.View.OnClickListener
  public void onClick(View v) {
    LifecycleLogger.appendText(ExpressionProcessor.decodeString(""));
    action.owner.resetActionUI();
  }

  public KeyClickListener(DialogShowListener6 action) {
    this.action = action;
  }
}
