/*
 * Provides a button for one memory slot that opens a popup of actions numbered 0 to 6 and passes
 * the chosen action back to its MemoryMenuHost. performAction builds the popup and asks the host,
 * action by action, whether each is enabled. The labels of actions 0 and 1 depend on whether mode
 * is EDIT. Selections arrive through test, which logs the action and forwards it with the current
 * slot. slot and mode are read on every call, so setSlot and setMode change the next popup and
 * callback.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.view.memory.MemoryFragment$Mode;
import com.google.firebase.R;

public final class MemoryActionMenu extends RoundedDotsButton implements IndexPredicate {

    private MemoryMenuHost host;
    private boolean enabled;
    private MemoryFragment$Mode mode;
    private int slot;

    @Override
    public void performAction() {
        PopupDialog popup = PopupDialog.createPopup(getContext(), DialogStyle.DEFAULT);
        addItem(popup, 0, 2131099754, this.mode == MemoryFragment$Mode.EDIT ? TouchState.decodeString("") : Formatter.decode(""));
        if (!isMenuEnabled()) {
            addItem(popup, 1, R.drawable.notification_action_background, this.mode == MemoryFragment$Mode.EDIT ? TouchState.decodeString("") : Formatter.decode(""));
        }
        popup.addDivider(getContext(), false);
        addItem(popup, 2, R.drawable.notification_bg_low_normal, TouchState.decodeString(""));
        addItem(popup, 3, android.support.coreui.R.drawable.notification_template_icon_low_bg, Formatter.decode(""));
        addItem(popup, 4, android.support.coreui.R.drawable.notification_template_icon_low_bg, TouchState.decodeString(""));
        addItem(popup, 5, 2131099753, Formatter.decode(""));
        // The divider is added only together with action 6, so no trailing divider appears when
        // that action is disabled.
        if (this.host.isActionEnabled(6, this.slot)) {
            popup.addDivider(getContext(), false);
            addItem(popup, 6, R.drawable.notification_bg_low, TouchState.decodeString(""));
        }
        popup.showBelow(this, true);
    }

    /**
     * Skips disabled actions. Otherwise it adds the item with this object as its IndexPredicate,
     * whose test method receives the action number.
     */
    private void addItem(PopupDialog popup, int action, int iconRes, String label) {
        if (!this.host.isActionEnabled(action, this.slot)) {
            return;
        }
        popup.createItemView(getContext(), action, iconRes, label, this);
    }

    public MemoryActionMenu(MemoryMenuHost host, int slot) {
        super(host.getContext());
        this.host = host;
        this.slot = slot;
    }

    public boolean isMenuEnabled() {
        return this.enabled;
    }

    public void setMode(MemoryFragment$Mode mode) {
        this.mode = mode;
    }

    public int getSlot() {
        return this.slot;
    }

    @Override
    public boolean test(int action) {

        LifecycleLogger.appendText(new StringBuilder().insert(0, Formatter.decode("")).append(action).toString());
        this.host.onItemAction(action, this.slot);
        // Returns true every time; what the action does is left to the host.
        return true;
    }

    public void setMenuEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public MemoryFragment$Mode getMode() {
        return this.mode;
    }

    // The row's adapter sets the flag while the list is inside a binary operation; the menu then
    // leaves out action 1, which inserts the entry's value
    @Override
    public void setEnabled(boolean enabled) {
        setMenuEnabled(enabled);
    }

    // Shows the menu button again after its mode or flag changed
    public void refresh() {
        invalidate();
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }
}
