package com.lib;

import android.view.View;

import com.calculator.fx570es.casiocalculator.view.dialog.RatingDialog$1;

/**
 * Click listener that opens the rating prompt for its dialog.
 */
public final class RatingClickListener3 implements View.OnClickListener {

    public final RatingOwner dialog;

    @Override
    public void onClick(View view) {
        RatingOwner.snooze(dialog);
    }

    private RatingClickListener3(RatingOwner ratingOwner) {
        this.dialog = ratingOwner;
    }

    /**
     * The second argument is unused and only makes this constructor distinct from the private one.
     */
    public RatingClickListener3(RatingOwner ratingOwner, RatingDialog$1 accessMarker) {
        this(ratingOwner);
    }
}
