/*
 * A button bound to one key/value pair. Tapping it opens a popup with a single item whose icon,
 * label and id depend on whether ConstantMemory already holds the pair. The button is the popup's
 * listener, so a chosen item returns through test, which logs the index and forwards it with the
 * pair to the fragment's updateMemory.
 */
package com.lib;

import android.content.Context;
import android.support.coreui.R;

public final class UnitPopupButton extends RoundedDotsButton {

    private String value;
    private String key;

    private UnitListFragment fragment;

    public UnitPopupButton(UnitListFragment fragment, String key, String value) {
        super(UiUtils.getCurrentActivity());
        this.fragment = fragment;
        this.key = key;
        this.value = value;
    }

    @Override
    public void performAction() {
        PopupDialog popup = PopupDialog.createPopup(getContext(), DialogStyle.POPUP);

        Context context = getContext();
        // An index of -1 means the pair is absent; the item id is then 0, and 1 when the pair is
        // present.
        int index = ConstantMemory.getInstance().indexOfPair(key, value);

        boolean active = index != -1;
        int style = active ? R.drawable.notification_template_icon_bg : android.support.v7.appcompat.R.drawable.tooltip_frame_dark;
        String label = active
                ? BuildInfo.decodeString("")
                : Expression.decodeText("");

        popup.createItemView(context, active ? 1 : 0, style, label, this);

        popup.showBelow(this, true);
    }

    // Draws the dots in the button's text colour of the current theme.
    public void refresh() {
        setStrokeColor(getCurrentTextColor());
        invalidate();
    }

    /**
     * Always returns true after handing the index, key and value to the fragment.
     */
    @Override
    public boolean test(int index) {
        LifecycleLogger.appendText(Expression.decodeText("") + index);
        fragment.updateMemory(index, key, value);
        return true;
    }
}
