/*
 * Runnable that, when run, ticks the check box held by the owning click listener by setting it
 * checked.
 */
package com.lib;

public final class CheckRunnable implements Runnable {
    public final CheckOnClickListener owner;

    @Override
    public void run() {
        this.owner.checkBox.setChecked(true);
    }

    public CheckRunnable(CheckOnClickListener onClickListener) {
        this.owner = onClickListener;
    }
}
