/*
 * Grid cell holding four independent boolean flags for pressed, expanded, enabled and selected,
 * all cleared at construction. Drawing is handed to the object UiUtils.findFragmentFor returns for
 * the view's dp setting, which receives this view. No setter invalidates the view, so a flag
 * change appears only on the next draw.
 */
package com.lib;

import android.content.Context;
import android.graphics.Canvas;

public final class ToggleView extends PaddedGridLayout {
    private boolean enabled;
    private boolean expanded;
    private boolean pressed;
    private boolean selected;

    public void setToggleEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    private void resetFlags(final boolean pressed, final boolean expanded,
                            final boolean enabled, final boolean selected) {
        // ViewGroup skips onDraw by default; setWillNotDraw(false) is needed or the segment would
        // never be drawn.
        setWillNotDraw(false);
        this.pressed = pressed;
        this.expanded = expanded;
        this.enabled = enabled;
        this.selected = selected;
    }

    public boolean isTogglePressed() {
        return this.pressed;
    }

    public boolean isToggleSelected() {
        return this.selected;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public ToggleView(final Context context, final boolean padded) {
        super(context, padded);
        this.resetFlags(false, false, false, false);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        UiUtils.findFragmentFor(this.isUseDp()).drawSegment(canvas, this);
    }

    public boolean isToggleEnabled() {
        return this.enabled;
    }

    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    public void setToggleSelected(final boolean selected) {
        this.selected = selected;
    }

    public void setTogglePressed(final boolean pressed) {
        this.pressed = pressed;
    }
}
