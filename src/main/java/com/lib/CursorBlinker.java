/*
 * Drives cursor blinking for an OverlayView. Each run flips a blink flag, repaints the cursor's
 * old and new boxes in the view and its ancestors, and reposts itself 700 ms later while the view
 * reports blinking as enabled. The repaint and the repost happen while holding
 * CalculatorEngine.LOCK.
 */
package com.lib;

import android.graphics.RectF;
import android.view.View;

public final class CursorBlinker implements Runnable {
    public RectF dirtyRect;
    public final OverlayView view;
    private boolean blinkOn;

    private CursorBlinker(OverlayView view) {
        this.view = view;
        this.blinkOn = false;
    }

    /**
     * Converts a cursor-relative box into view coordinates by adding the cursor offset and the
     * horizontal scroll shift. It grows right and bottom by one pixel before invalidating, and the
     * int casts truncate toward zero.
     */
    private void invalidateRect(RectF bbox) {
        RectF dirtyRect = new RectF(bbox);
        float left = this.view.getCursorOffsetX();
        float top = this.view.getCursorOffsetY();
        dirtyRect.left = dirtyRect.left + left;
        dirtyRect.top = dirtyRect.top + top;
        dirtyRect.right += left + 1.0f;
        dirtyRect.bottom += top + 1.0f;
        float shiftX = this.view.scrollOffset();
        dirtyRect.left += shiftX;
        dirtyRect.right += shiftX;
        this.view.invalidate((int) dirtyRect.left, (int) dirtyRect.top, (int) dirtyRect.right, (int) dirtyRect.bottom);
        // Invalidate the same area in up to three ancestors
        View parent = this.view;
        int n = 0;
        while (n < 3) {
            // A view's left and top are measured in its parent's coordinates, so adding them moves
            // the box into the parent's space before that parent is invalidated. The loop ends
            // early at a view with no parent.
            dirtyRect.left += (float) parent.getLeft();
            dirtyRect.top += (float) parent.getTop();
            dirtyRect.right += (float) parent.getLeft();
            dirtyRect.bottom += (float) parent.getTop();
            parent = (View) parent.getParent();
            if (parent == null) {
                return;
            }
            int x1 = (int) dirtyRect.left;
            int y1 = (int) dirtyRect.top;
            int x2 = (int) dirtyRect.right;
            n++;
            parent.invalidate(x1, y1, x2, (int) dirtyRect.bottom);
        }
    }

    public boolean isBlinkOn() {
        return this.blinkOn;
    }

    public void setBlinking(boolean blinkOn) {
        this.blinkOn = blinkOn;
    }

    public CursorBlinker(OverlayView view, AccessTag tag) {
        this(view);
    }

    public static boolean setBlinkFlag(CursorBlinker blinker, boolean value) {
        blinker.blinkOn = value;
        return value;
    }

    @Override
    public void run() {
       // The flag flips before the detached check, so it still toggles once on a run that then
       // stops the loop by not reposting.
       blinkOn =  blinkOn^true;
        if (this.view.getParent() == null) {
            return;
        }
        synchronized (CalculatorEngine.LOCK) {
            computeDirtyRect();
            if (OverlayView.isBlinkEnabled(this.view)) {
                this.view.postDelayed(OverlayView.getCursorBlinker(this.view), 700L);
            }
        }
    }

    /**
     * Invalidates the previous box first so the old cursor image is erased, then fetches and
     * invalidates the current one. dirtyRect keeps that box for the next call.
     */
    public void computeDirtyRect() {
        if (dirtyRect != null) {
            invalidateRect(dirtyRect);
        }
        dirtyRect = OverlayView.getCursorRect(view);
        if (dirtyRect != null) {
            invalidateRect(dirtyRect);
        }

    }
}
