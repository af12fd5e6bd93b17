/*
 * Forwards each click to ResultPanel.handleClick for the panel given at construction.
 */
package com.lib;

import android.view.View;

public final class ResultPanelClickListener implements View.OnClickListener {
    public final ResultPanel panel;

    private ResultPanelClickListener(ResultPanel panel) {
        this.panel = panel;
    }

    /**
     * The second argument is ignored; only the panel is kept.
     */
    public ResultPanelClickListener(ResultPanel panel, EmptyHolder emptyHolder) {
        this(panel);
    }

    @Override
    public void onClick(View view) {
        ResultPanel.handleClick(panel);
    }
}
