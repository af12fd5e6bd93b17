/*
 * Action mode callback for a selection in the history list. It adds a single delete action; when
 * that action is clicked, it removes the list's items from the engine, saves, redraws and ends the
 * mode.
 */
package com.calculator.fx570es.casiocalculator.view.resulthistory;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.calculator.fx570es.casiocalculator.R;
import com.lib.CalculatorEngine;
import com.lib.EmbeddedView;

/**
 * The action mode of the history list while results are selected: its one action deletes the
 * checked results from the list and from the calculator's history.
 */
public final class ResultList$2 implements ActionMode.Callback {

    public final EmbeddedView list;

    public ResultList$2(EmbeddedView list) {
        this.list = list;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuItem item = menu.add(0, R.id.menu_delete, 0, R.string.delete);
        item.setIcon(android.R.drawable.ic_menu_delete);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // The created item is passed to EmbeddedView along with the list it serves.
        EmbeddedView.setDeleteMenuItem(list, item);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells Android that the menu was not changed, so nothing is refreshed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.menu_delete) {
            return false;
        }
        CalculatorEngine engine = CalculatorEngine.getInstance();
        // The entries are removed and the state saved before the adapter is told to redraw.
        engine.removeEntries(EmbeddedView.getItems(list));
        engine.saveState(true);
        ((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
        // Finishing the mode leads to onDestroyActionMode, which clears the selection.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // This also runs when the mode is dismissed without deleting, so a cancelled selection is
        // cleared too.
        list.clearSelection();
    }
}
