/*
 * On click, checks the item view at once and posts a CheckRunnable holding this listener to run on
 * it 200 ms later.
 */
package com.lib;

import android.view.View;

public final class CheckOnClickListener implements View.OnClickListener {
    public final CheckableItemView checkBox;

    @Override
    public void onClick(View v) {
        checkBox.postDelayed(new CheckRunnable(this), 200L);
        checkBox.setChecked(true);
    }

    public CheckOnClickListener(CheckableItemView checkableItemView) {
        checkBox = checkableItemView;
    }
}
