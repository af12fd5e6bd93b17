/*
 * Click listener that captures a popup dialog, a canvas view, a position and an index predicate
 * when it is built, and on each click passes all four unchanged to PopupDialog.postDelayedAction.
 */
package com.lib;

import android.view.View;

public final class ClickHandler2
implements View.OnClickListener {
    public final PopupDialog host;
    public final CanvasView item;
    public final int position;
    public final IndexPredicate action;

    @Override
    public void onClick(View view) {
        PopupDialog.postDelayedAction(this.host, this.item, this.position, this.action);
    }

    public ClickHandler2(PopupDialog popupDialog, CanvasView canvasView, int position, IndexPredicate indexPredicate) {
        this.host = popupDialog;
        this.item = canvasView;
        this.position = position;
        this.action = indexPredicate;
    }
}
