/*
 * A StateListDrawable that holds a reference to its owning view and passes state changes straight
 * to the standard implementation.
 */
package com.lib;

import android.graphics.drawable.StateListDrawable;

public final class StateListDrawableWrapper extends StateListDrawable {
    public final CheckableItemView owner;

    public StateListDrawableWrapper(CheckableItemView owner) {
        this.owner = owner;
    }

    @Override
    public boolean setState(int[] stateSet) {
        return super.setState(stateSet);
    }
}
