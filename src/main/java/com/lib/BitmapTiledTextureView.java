/*
 * A display style for key buttons. Bitmaps are scaled to the view's content area, which is its
 * size minus padding, and the highlight tiles a command bitmap across that same area. No overlay
 * is drawn.
 */
package com.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class BitmapTiledTextureView extends BaseDisplayStyle {
    @Override
    public Object getViewKey(View view) {
        // The content size is the key. For example, a 100x60 view with 10 px padding on every side
        // gives Point(80, 40), so views whose content areas match get equal keys.
        return new Point(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
    }

    @Override
    public Bitmap applyBitmap(View view, Bitmap bitmap) {
        // Filtered scaling to exactly the content width and height, so the bitmap's aspect ratio
        // is not kept.
        return Bitmap.createScaledBitmap(bitmap, view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingTop() - view.getPaddingBottom(), true);
    }

    @Override
    public void drawOverlay(Canvas canvas, KeyButtonView buttonView) {
    }

    @Override
    public void drawHighlight(Canvas canvas, KeyButtonView buttonView) {
        // The bitmap is fetched at symbol size "24" and repeated in both directions rather than
        // stretched. For the 100x60 example above, the bounds come to (10, 10, 90, 50).
        Bitmap texture = getCommandBitmap("24", buttonView.getCommand(),
                buttonView.getKeyDisplay(), buttonView.isLongPressed(), buttonView.initDefaults(), buttonView);
        BitmapDrawable drawable = new BitmapDrawable(UiUtils.getMainActivity().getResources(), texture);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        drawable.setBounds(buttonView.getPaddingLeft(), buttonView.getPaddingTop(),
                buttonView.getWidth() - buttonView.getPaddingRight(),
                buttonView.getHeight() - buttonView.getPaddingBottom());
        drawable.draw(canvas);
    }

    public BitmapTiledTextureView(String symbolSize, String commandString, String label, int width, int height, boolean isLabel, boolean inverted) {
        super(symbolSize, commandString, label, width, height, isLabel, inverted);
    }
}
