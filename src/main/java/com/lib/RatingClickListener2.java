package com.lib;

import android.view.View;

import com.calculator.fx570es.casiocalculator.view.dialog.RatingDialog$1;

public final class RatingClickListener2 implements View.OnClickListener {
    public final RatingOwner owner;

    private RatingClickListener2(RatingOwner owner) {
        this.owner = owner;
    }

    public RatingClickListener2(RatingOwner owner, RatingDialog$1 marker) {
        this(owner);
    }

    @Override
    public void onClick(View view) {
        RatingOwner.decline(owner);
    }
}
