package com.calculator.fx570es.casiocalculator.view.resulthistory;

import android.view.View;
import android.widget.AdapterView;

import com.lib.EmbeddedView;

/**
 * Long press on a result of the history list: starts the selection of results with the pressed
 * one checked.
 */
public final class ResultList$1 implements AdapterView.OnItemLongClickListener {

    public final EmbeddedView list;

    public ResultList$1(EmbeddedView list) {
        this.list = list;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // During a selection this returns false, so the long press is not consumed.
        if (EmbeddedView.getActionMode(list) != null) {
            return false;
        }
        list.startSelection(true);
        // startSelection may not start a mode. In that case the press is left unhandled.
        if (EmbeddedView.getActionMode(list) == null) {
            return false;
        }
        EmbeddedView.toggleItemChecked(list, position);
        return true;
    }
}
