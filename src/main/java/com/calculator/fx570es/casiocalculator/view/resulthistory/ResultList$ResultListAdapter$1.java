package com.calculator.fx570es.casiocalculator.view.resulthistory;

import android.widget.CompoundButton;

import com.lib.CalcState;
import com.lib.EmbeddedView;
import com.lib.ResultHistoryAdapter2;

/** The check box of a result while results are selected: marks the result and retitles the selection. */
public final class ResultList$ResultListAdapter$1 implements CompoundButton.OnCheckedChangeListener {

    public final ResultHistoryAdapter2 adapter;
    public final CalcState item;

    public ResultList$ResultListAdapter$1(ResultHistoryAdapter2 adapter, CalcState item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // setModified stores the check mark on the result itself. Each change, on or off, updates
        // the selection title.
        item.setModified(checked);
        EmbeddedView.updateSelectionTitle(adapter.owner);
    }
}
