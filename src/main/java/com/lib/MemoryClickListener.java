/*
 * On click, resets the shared engine's state, saves it with flag true, then refreshes the memory
 * screen so it shows the reset state.
 */
package com.lib;

import android.view.View;

import com.calculator.fx570es.casiocalculator.view.memory.MemoryActivity;

public final class MemoryClickListener implements View.OnClickListener {
   public final MemoryActivity activity;

   @Override
   public void onClick(View view) {
      CalculatorEngine context = CalculatorEngine.getInstance();
      context.getState().reset();
      context.saveState(true);
      this.activity.refreshMemoryView();
   }

   public MemoryClickListener(MemoryActivity activity) {
      this.activity = activity;
   }
}
