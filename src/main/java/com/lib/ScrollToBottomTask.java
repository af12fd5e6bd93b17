/*
 * Runnable that turns off the list's scrolling, jumps to ten rows from the end when the last
 * visible row lies further back, then smooth-scrolls to the last row; with 50 rows and row 20 last
 * visible, it selects 40 and scrolls to 49.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.view.resulthistory.ResultList$1;

public final class ScrollToBottomTask implements Runnable {
    public final EmbeddedView listView;

    public void run() {
        listView.setScrollingEnabled(false);
        int count = listView.getAdapter().getCount();
        if (count > 10 && listView.getLastVisiblePosition() < count - 10) {
            listView.setSelection(count - 10);
        }
        listView.smoothScrollToPosition(count - 1);
    }

    private ScrollToBottomTask(EmbeddedView listView) {
        this.listView = listView;
    }

    public ScrollToBottomTask(EmbeddedView listView, ResultList$1 ignored) {
        this(listView);
    }
}
