/*
 * On click, hands the owner's own owner field to DialogOwner.dismissFromHost, ignoring which view
 * was clicked.
 */
package com.lib;

import android.view.View;

public final class OwnerClickListener2 implements View.OnClickListener {

    public final DialogShowListener2 owner;

    public OwnerClickListener2(DialogShowListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        DialogOwner.dismissFromHost(this.owner.owner);
    }
}
