/*
 * Forwards every check-state change of a compound button to CheckPanel.callRefreshSeparators for
 * its owner, whichever button changed and whatever its new state.
 */
package com.lib;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
   public final CheckPanel owner;

   public CheckedChangeListener(CheckPanel owner) {
      this.owner = owner;
   }

   @Override
   public void onCheckedChanged(CompoundButton button, boolean isChecked) {
      CheckPanel.callRefreshSeparators(this.owner);
   }
}
