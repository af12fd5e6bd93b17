/*
 * Builds a dark theme by passing fixed identifiers, a display name and a base color to
 * BitmapTiledTextureView, then filling a table of values keyed by numeric strings. Plain put calls
 * set one value per key, putCached sets a color for a key per ColorRole and ButtonState (null
 * meaning none given), and putLayoutValue sets a value for one Layout. The overrides scale bitmaps
 * for CalcView to a fixed dp width and return a matching view key; every other view goes to the
 * base class.
 */
package com.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.calculator.fx570es.casiocalculator.utils.Layout;

/**
 * Dark color theme.
 */
public final class DarkTheme extends BitmapTiledTextureView {

    /**
     * Target width in dp for bitmaps shown in a CalcView; applyBitmap and getViewKey both convert
     * it to pixels.
     */
    private static final int ICON_SIZE = 20;

    public DarkTheme() {
        super(StringDecoder.decode(""), "dark",
                StringResources.format(DataRow.decryptString((Object) ""), new Object[0]),
                2131099783,
                Color.rgb(33, 38, 41), false, true);

        // Runs before the theme's own put calls, so every value below is written after the
        // defaults are set.
        applyDefaults();

        put("0", 4);

        final int darkBg = Color.rgb(33, 38, 41);
        put("1", darkBg);
        put("4", darkBg);
        put("2", UiUtils.lightenColor(darkBg));

        final int sideBg = Color.rgb(39, 39, 39);
        put("11", sideBg);
        // Key "11" gets colors per button state on top of its plain value: normal equals the side
        // background, highlighted is white and pressed is mid gray.
        putCached("11", null, ButtonState.NORMAL, sideBg);
        putCached("11", null, ButtonState.HIGHLIGHTED, Color.WHITE);
        putCached("11", null, ButtonState.PRESSED, Color.rgb(128, 128, 128));

        // Roles with a null state give one color for the role regardless of state; LIGHT also sets
        // NORMAL explicitly to the same white.
        putCached("11", ColorRole.LIGHT, null, Color.WHITE);
        putCached("11", ColorRole.LIGHT, ButtonState.NORMAL, Color.WHITE);

        // Salmon
        final int hiperText = Color.rgb(236, 116, 128);
        putCached("11", ColorRole.RED, null, hiperText);

        // Yellow
        final int yellowText = Color.rgb(216, 207, 116);
        putCached("11", ColorRole.YELLOW, null, yellowText);

        // Blue
        final int blueText = Color.rgb(152, 168, 253);
        putCached("11", ColorRole.BLUE, null, blueText);

        // The accent role reuses the yellow text color for both its stateless and highlighted
        // entries.
        putCached("11", ColorRole.ACCENT, null, yellowText);
        putCached("11", ColorRole.ACCENT, ButtonState.HIGHLIGHTED, yellowText);

        // Keys 25 to 38 hold plain numbers, and several get a different number on SMALL_MOBILE or
        // MOBILE_PORTRAIT layouts, for example "25" is 55 by default and 59 on SMALL_MOBILE.
        put("25", 55);
        putLayoutValue("25", Layout.SMALL_MOBILE, 59);
        put("26", 35);
        putLayoutValue("26", Layout.SMALL_MOBILE, 33);
        put("27", 0);
        put("28", 5);
        put("29", 0);
        putLayoutValue("29", Layout.MOBILE_PORTRAIT, 5);
        putLayoutValue("29", Layout.SMALL_MOBILE, 5);
        put("30", 18);
        put("34", 46);
        putLayoutValue("34", Layout.SMALL_MOBILE, 47);
        put("35", 24);
        putLayoutValue("35", Layout.SMALL_MOBILE, 26);
        put("36", 4);
        put("37", 0);
        putLayoutValue("37", Layout.MOBILE_PORTRAIT, 4);
        putLayoutValue("37", Layout.SMALL_MOBILE, 4);
        put("38", 12);
        putLayoutValue("38", Layout.SMALL_MOBILE, 11);

        // Despite its name this is the same RGB value as yellowText; its darkened form is the
        // pressed color for key "42".
        final int padRed = Color.rgb(216, 207, 116);
        final int padRedDarkened = UiUtils.darkenColor(padRed);
        put("42", padRed);
        putCached("42", null, ButtonState.PRESSED, padRedDarkened);

        put("46", 18);
        put("47", 12);

        // The accent role of key "42" uses a cyan color, with a duller cyan when pressed.
        final int B_pad = Color.rgb(97, 231, 255);
        putCached("42", ColorRole.ACCENT, null, B_pad);
        final int B_pad_pressed = Color.rgb(118, 195, 204);
        putCached("42", ColorRole.ACCENT, ButtonState.PRESSED, B_pad_pressed);

        put("51", Color.rgb(196, 196, 196));
        put("52", 7);
        put("53", 5);

        final int funcBg = Color.rgb(153, 195, 191);
        put("55", funcBg);

        final int funcTransparent = Color.rgb(142, 182, 174);
        put("56", funcTransparent);

        put("57", sideBg);

        put("62", sideBg);
        put("54", 5);

        final int gray = Color.rgb(160, 160, 160);
        put("75", gray);
        put("76", 0);

        final int darkerGray = Color.rgb(96, 96, 96);
        put("77", darkerGray);
        put("78", 0);

        put("83", Color.rgb(0, 0, 128));
    }

    @Override
    public void drawOverlay(Canvas canvas, KeyButtonView keyButtonView) {
        // No overlay
    }

    @Override
    public Bitmap applyBitmap(View view, Bitmap bitmap) {
        if (view instanceof CalcView) {
            // Scales to the icon width while keeping the aspect ratio: if 20 dp is 40 px and the
            // bitmap is 80x60, the factor is 0.5 and the result is 40x30.
            float density = UiUtils.dpToPx(ICON_SIZE);
            int w = (int) density;
            // Height factor is target width divided by source width, so a zero-width bitmap would
            // divide by zero.
            float h = density / bitmap.getWidth();
            int targetH = (int) (h * bitmap.getHeight());
            return Bitmap.createScaledBitmap(bitmap, w, targetH, true);
        }
        return super.applyBitmap(view, bitmap);
    }

    @Override
    public Object getViewKey(View view) {
        if (view instanceof CalcView) {
            // Returns the same pixel width applyBitmap scales to, so the key changes whenever that
            // width changes.
            return UiUtils.dpToPx(ICON_SIZE);
        }
        return super.getViewKey(view);
    }
}
