/*
 * Display style whose constructor hands the base class a colour and flags, then fills in many
 * colours, sizes and counts, some of them only for the SMALL_MOBILE or MOBILE_PORTRAIT layouts.
 * Its bitmap hook scales a source picture to the full view height and crops it to the view width,
 * keeping the right edge. The view key is the view's size, so two views of equal width and height
 * get equal keys.
 */
package com.lib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import com.calculator.fx570es.casiocalculator.utils.Layout;

/**
 * Scales the picture to full height and cuts it to the view width, keeping its right side.
 */
public final class ScaledCropTransformation extends BaseDisplayStyle {
    public ScaledCropTransformation() {
        super(TouchState.decodeString(""),
                StringDecoder.decode(""),
                StringResources.format(TouchState.decodeString("")),
                2131099787,
                Color.rgb(168,178,121),
                true, false);

        applyDefaults();

        setAttribute("", 4);
        setAttribute("", Color.rgb(247,246,239));

        setAttribute("", Color.rgb(168,178,121));

        setAttribute("", Color.argb(90, 196,196,196));

        setAttribute("", 2131099786);

        setAttribute("", 1);
        setAttribute("", 1);

        setAttribute("", Color.TRANSPARENT);
        setAttribute("", Color.TRANSPARENT);
        setAttribute("", Color.BLACK);

        setAttribute("", null, ButtonState.TEXT, Color.BLACK);
        setAttribute("", null, ButtonState.BORDER, Color.BLACK);

        setAttribute("", null, ButtonState.BORDER, Color.argb(60, 128, 128, 128));
        setAttribute("", null, ButtonState.SHADOW, Color.argb(120, 128, 128, 128));

        setAttribute("", 0);
        setAttribute("", 0);
        setAttribute("", 0);
        setAttribute("", 0);

        // The same translucent grey, alpha 40 of 255, goes to two text-state attributes.
        int sc = Color.argb(40, 128, 128, 128);
        setAttribute("", null, ButtonState.TEXT, sc);
        setAttribute("", null, ButtonState.TEXT, sc);

        setAttribute("", null, ButtonState.TEXT, 0);
        setAttribute("", null, ButtonState.TEXT, 0);

        setAttribute("", null, ButtonState.TEXT, 0);
        setAttribute("", null, ButtonState.TEXT, 0);

        setAttribute("", ColorRole.PRIMARY, null, Color.rgb(196,0,0));
        setAttribute("", ColorRole.SECONDARY, null, Color.rgb(0,0,128));
        setAttribute("", ColorRole.TEXT, null, Color.rgb(71, 48, 130));
        setAttribute("", ColorRole.TEXT, null, Color.rgb(71, 48, 130));

        setAttribute("", 0.3f);
        setAttribute("", 60);
        setAttribute("", Layout.SMALL_MOBILE, 59);
        setAttribute("", 30);
        setAttribute("", Layout.MOBILE_PORTRAIT, 35);
        setAttribute("", Layout.SMALL_MOBILE, 33);
        setAttribute("", 0);
        setAttribute("", 0);
        setAttribute("", 9);

        setAttribute("", Layout.MOBILE_PORTRAIT, 5);
        setAttribute("", Layout.SMALL_MOBILE, 5);
        setAttribute("", 20);
        setAttribute("", 50);
        setAttribute("", Layout.SMALL_MOBILE, 47);
        setAttribute("", 20);
        setAttribute("", Layout.MOBILE_PORTRAIT, 24);
        setAttribute("", Layout.SMALL_MOBILE, 26);
        setAttribute("", 0);
        setAttribute("", 8);
        setAttribute("", Layout.MOBILE_PORTRAIT, 4);
        setAttribute("", Layout.SMALL_MOBILE, 4);
        setAttribute("", 14);
        setAttribute("", Layout.SMALL_MOBILE, 11);

        setAttribute("", Color.rgb(96,96,96));
        setAttribute("", null, ButtonState.SHADOW, Color.argb(120, 128, 128, 128));
        setAttribute("", 14);
        setAttribute("", 10);
        setAttribute("", Color.rgb(96, 96, 96));
        setAttribute("", 7);
        setAttribute("", 5);

        int tc = Color.argb(60, 128, 128, 128);
        setAttribute("", Color.TRANSPARENT);
        setAttribute("", tc);
        setAttribute("", tc);
        setAttribute("", Color.BLACK);

        setAttribute("", Color.rgb(102,130,255));
        setAttribute("", Color.rgb(255, 0, 0));
        setAttribute("", Color.rgb(148, 148, 148));
        setAttribute("", Color.BLACK);
        setAttribute("", Color.rgb(128, 128, 128));
        setAttribute("", Color.rgb(128, 128, 128));
        setAttribute("", Color.TRANSPARENT);

        setAttribute("", Color.rgb(96,96,96));
        setAttribute("", Color.TRANSPARENT);
        setAttribute("", Color.rgb(0, 0, 128));
    }

    @Override
    public Object getViewKey(View target) {
        // Point compares by x and y, so any two views with the same width and height give equal
        // keys.
        return new Point(target.getWidth(), target.getHeight());
    }

    @Override
    public Bitmap applyBitmap(View v, Bitmap src) {
        // Both sizes must be non-zero: a zero view height makes createScaledBitmap throw, a zero
        // view width makes createBitmap throw, and a zero source height divides by zero below.
        int viewW = v.getWidth();
        int viewH = v.getHeight();

        // Width that keeps the source aspect ratio at view height; for example, an 800x400 source
        // in a 300x200 view gives 800*200/400 = 400.
        int scaledW = src.getWidth() * viewH / src.getHeight();
        // A scaled picture narrower than the view is stretched to the view width, which also keeps
        // the crop offset below from going negative.
        scaledW = Math.max(scaledW, viewW);
        Bitmap scaled = Bitmap.createScaledBitmap(src, scaledW, viewH, true);

        // copy the rightmost viewW columns of the scaled bitmap
        int[] pixels = new int[viewW * viewH];
        // Reading starts at x = scaledW - viewW, so in the example columns 100 to 399 are kept and
        // the left 100 are dropped; a stride of viewW packs the rows tightly.
        scaled.getPixels(pixels, 0, viewW, scaledW - viewW, 0, viewW, viewH);

        // The result has exactly the view's size and the pixel config of the scaled bitmap.
        return Bitmap.createBitmap(pixels, 0, viewW, viewW, viewH, scaled.getConfig());
    }
}
