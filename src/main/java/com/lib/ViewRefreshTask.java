/*
 * Runnable that calls refreshLayout on the CalcView given at construction whenever it runs.
 */
package com.lib;

/**
 * Runnable that calls {@link CalcView#refreshLayout()}.
 */
public final class ViewRefreshTask implements Runnable {

    public final CalcView view;

    public ViewRefreshTask(CalcView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.refreshLayout();
    }
}
