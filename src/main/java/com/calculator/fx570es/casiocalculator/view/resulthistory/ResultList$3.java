/*
 * Click handler for the clear-history confirmation. It empties the engine's entries, saves that
 * state, then clears the list's own items and redraws.
 */
package com.calculator.fx570es.casiocalculator.view.resulthistory;

import android.view.View;
import android.widget.ArrayAdapter;

import com.lib.CalculatorEngine;
import com.lib.EmbeddedView;

/** Confirmed "clear history": empties the calculator's history and the list. */
public final class ResultList$3 implements View.OnClickListener {

    public final EmbeddedView list;

    public ResultList$3(EmbeddedView list) {
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        CalculatorEngine engine = CalculatorEngine.getInstance();
        engine.clearEntries();
        engine.saveState(true);
        // The list's item collection is emptied separately, before the adapter is asked to redraw.
        EmbeddedView.getItems(list).clear();
        ((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
    }
}
