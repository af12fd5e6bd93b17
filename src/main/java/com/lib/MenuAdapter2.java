/*
 * Shows a dialog's options by reading two parallel lists from ResultOptionsDialog by position:
 * types, which is also the adapter's backing list, and payloads. Both getView and getDropDownView
 * go to buildItemView, which picks a title by type and passes the payload, either as a String or
 * as an Expression, together with a disabled flag to ResultOptionsDialog.buildSectionOf. isEnabled
 * and areAllItemsEnabled repeat the same null-payload rule for the list.
 */
package com.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;

// Adapter for the option list: each row's type picks its layout, and rows without a payload are disabled.
public final class MenuAdapter2 extends ArrayAdapter<Integer> {
    public final ResultOptionsDialog menuModel;

    public View buildItemView(int position, View view, ViewGroup parent) {
        // Both lists are read at the same position, so the payload list must be at least as long
        // as the type list.
        int type = (Integer) ResultOptionsDialog.getTypes(this.menuModel).get(position);
        Object payload = ResultOptionsDialog.getPayloads(this.menuModel).get(position);
        // For types 1 and 2 the payload goes in as a String, and for type 3 as an Expression. The
        // last argument is true exactly when isEnabled returns false.
        if (type == 1) {
            return ResultOptionsDialog.buildSectionOf(this.menuModel, position, StringResources.format(EventGroup.decodeText(""), new Object[0]), (String) payload, null, payload == null);
        } else if (type == 2) {
            // The title depends on the current calculator mode.
            String base;
            if (CalculatorEngine.getInstance().getCalculatorMode() == CalculatorMode.ALTERNATE) {
                base = ExpressionProcessor.decodeString("");
            } else {
                base = EventGroup.decodeText("");
            }
            return ResultOptionsDialog.buildSectionOf(this.menuModel, position, StringResources.format(base, new Object[0]), (String) payload, null, payload == null);
        } else if (type == 3) {
            Expression node = (Expression) payload;
            return ResultOptionsDialog.buildSectionOf(this.menuModel, position, StringResources.format(ExpressionProcessor.decodeString(""), new Object[0]), null, node, node == null);
        }
        // A type other than 1, 2 or 3 produces no view.
        return null;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        return buildItemView(i, view, parent);
    }

    @Override
    public boolean isEnabled(int i) {
        return ResultOptionsDialog.getPayloads(this.menuModel).get(i) != null;
    }

    public MenuAdapter2(ResultOptionsDialog resultOptionsDialog, Context context) {
        // Because the types list is the backing list, the row count follows its size.
        super(context, android.R.layout.simple_selectable_list_item, ResultOptionsDialog.getTypes(resultOptionsDialog));
        this.menuModel = resultOptionsDialog;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup parent) {
        return buildItemView(i, view, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row.
        return false;
    }
}
