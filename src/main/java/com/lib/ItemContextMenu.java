/*
 * A dots button tied to one ElementEntry of a ConstantsFragment. Tapping it opens a popup menu
 * whose entries call back into test with their id, and test passes the id and the entry to the
 * fragment's performAction. Which entries appear depends on the calculator mode, whether the entry
 * has a unit, and whether its name key is in the history.
 */
package com.lib;

import android.content.Context;

import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.google.firebase.R;

public final class ItemContextMenu extends RoundedDotsButton {

    private ConstantsFragment fragment;
    private ElementEntry item;

    public ItemContextMenu(ConstantsFragment fragment, ElementEntry item) {
        super(UiUtils.getCurrentActivity());
        this.fragment = fragment;
        this.item = item;
    }

    // Draws the dots in the button's text colour of the current theme.
    public void show() {
        setStrokeColor(getCurrentTextColor());
        invalidate();
    }

    @Override
    public void performAction() {
        PopupDialog popupMenu = PopupDialog.createPopup(getContext(), DialogStyle.MENU);
        Context context = getContext();

        CalculatorMode mode = CalculatorEngine.getInstance().getCalculatorMode();
        // Entry 0 appears only in LOW mode for an item that has a unit; entry 1 is shown in every
        // case.
        if (mode == CalculatorMode.LOW && item.getUnit() != null) {
            popupMenu.createItemView(context, 0, 2131099754,
                    Formatter.decode(""), this);
        }

        popupMenu.createItemView(context, 1, R.drawable.notification_action_background,
                CheckableGroup.decodeString(""), this);

        popupMenu.addDivider(context, false);

        // Entries 3 and 2 exclude each other: 3 when the name key is found in the history (index
        // not -1), 2 otherwise.
        int historyIndex = ConstantMemory.getInstance().indexOfHistory(item.getNameKey());
        if (historyIndex != -1) {
            popupMenu.createItemView(context, 3, android.support.coreui.R.drawable.notification_template_icon_bg,
                    Formatter.decode(""), this);
        } else {
            popupMenu.createItemView(context, 2, android.support.v7.appcompat.R.drawable.tooltip_frame_dark,
                    CheckableGroup.decodeString(""), this);
        }

        popupMenu.showBelow(this, true);
    }

    @Override
    public boolean test(int itemId) {
        LifecycleLogger.appendText(new StringBuilder().insert(0, Formatter.decode("")).append(itemId).toString());
        fragment.performAction(itemId, item);
        return true;
    }
}
