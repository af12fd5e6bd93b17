/*
 * Relays every check change on a layout option to LayoutSettingsDialog, which recomputes its
 * summary text; the changed item and its new state are ignored.
 */
package com.lib;

public final class DialogChangeListener extends CheckedChangeListener2 {
    public final LayoutSettingsDialog dialog;

    @Override
    public void onCheckedChanged(CheckableItemView checkableItemView, boolean checked) {
        LayoutSettingsDialog.refreshSummary(dialog);
    }

    public DialogChangeListener(LayoutSettingsDialog layoutSettingsDialog) {
        dialog = layoutSettingsDialog;
    }
}
