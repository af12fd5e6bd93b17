package com.lib;

import android.content.Context;

/** The list behind a memory row's action menu: says which actions a row offers and runs them. */
public interface MemoryMenuHost {
    Context getContext();

    boolean isActionEnabled(int action, int position);

    void onItemAction(int action, int position);
}
