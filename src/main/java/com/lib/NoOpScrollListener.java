/*
 * Scroll listener whose two callbacks ignore every event, so setting it on a list adds no scroll
 * behaviour.
 */
package com.lib;

import android.widget.AbsListView;

public final class NoOpScrollListener implements AbsListView.OnScrollListener {
    public NoOpScrollListener() {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }
}
