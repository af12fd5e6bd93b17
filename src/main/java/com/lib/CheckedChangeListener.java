package com.lib;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
   public final ItemPosition owner;

   public CheckedChangeListener(ItemPosition owner) {
      this.owner = owner;
   }

   @Override
   public void onCheckedChanged(CompoundButton button, boolean isChecked) {
      ItemPosition.callRefreshSeparators(this.owner);
   }
}
