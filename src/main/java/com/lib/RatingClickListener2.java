/*
 * Click handler that calls RatingOwner.decline for its owner, whatever view was clicked.
 */
package com.lib;

import android.view.View;

public final class RatingClickListener2 implements View.OnClickListener {
    public final RatingOwner owner;

    private RatingClickListener2(RatingOwner owner) {
        this.owner = owner;
    }

    /**
     * The second argument is accepted but ignored; this constructor only delegates to the private
     * one.
     */
    public RatingClickListener2(RatingOwner owner, Object marker) {
        this(owner);
    }

    @Override
    public void onClick(View view) {
        RatingOwner.decline(owner);
    }
}
