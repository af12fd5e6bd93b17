/*
 * Click listener that calls RatingOwner.snooze with the RatingOwner given at construction, on
 * every click.
 */
package com.lib;

import android.view.View;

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
     * The second argument is ignored; this constructor only delegates to the private one.
     */
    public RatingClickListener3(RatingOwner ratingOwner, Object accessMarker) {
        this(ratingOwner);
    }
}
