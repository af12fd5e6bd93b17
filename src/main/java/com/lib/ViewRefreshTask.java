package com.lib;

/**
 * Runnable that calls {@link CalculatorView2#refreshLayout()}.
 */
public final class ViewRefreshTask implements Runnable {

    public final CalculatorView2 view;

    public ViewRefreshTask(CalculatorView2 view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.refreshLayout();
    }
}
