/*
 * Forwards clicks to RatingOwner.rate for its owner; the public constructor's second argument is
 * ignored.
 */
package com.lib;

import android.view.View;

public final class RatingClickListener implements View.OnClickListener {
   public final RatingOwner owner;

   @Override
   public void onClick(View view) {
      RatingOwner.rate(this.owner);
   }

   private RatingClickListener(RatingOwner owner) {
      this.owner = owner;
   }

   public RatingClickListener(RatingOwner owner, Object unused) {
      this(owner);
   }
}
