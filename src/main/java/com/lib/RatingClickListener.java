package com.lib;

import android.view.View;

import com.calculator.fx570es.casiocalculator.view.dialog.RatingDialog$1;

public final class RatingClickListener implements View.OnClickListener {
   public final RatingOwner owner;

   @Override
   public void onClick(View view) {
      RatingOwner.rate(this.owner);
   }

   private RatingClickListener(RatingOwner owner) {
      this.owner = owner;
   }

   public RatingClickListener(RatingOwner owner, RatingDialog$1 unused) {
      this(owner);
   }
}
