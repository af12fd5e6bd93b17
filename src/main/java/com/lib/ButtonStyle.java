/*
 * Builds one fixed visual theme for calculator keys and screen. The constructor hands the base
 * values to BaseDisplayStyle, calls applyDefaults, then records a long run of colors and sizes
 * through three setters. setProperty gives a plain value, setStateProperty narrows a value by
 * ColorRole, by ButtonState or by both, with null leaving that side open, and setLayoutProperty
 * gives a value for one Layout. Bitmaps are stretched to the view's width only, and getViewKey
 * keys them by that width.
 */
package com.lib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.calculator.fx570es.casiocalculator.utils.Layout;

public final class ButtonStyle extends BaseDisplayStyle
{

    public ButtonStyle() {
        super(BuildInfo.decodeString(""), DataRow.decryptString((Object)""), StringResources.format(BuildInfo.decodeString(""), new Object[0]), 2131099785, Color.rgb(12, 57, 99), true, false);
        // Runs before every explicit setter below, so all the values that follow are recorded
        // after the defaults.
        this.applyDefaults();
        this.setProperty("", 4);
        // Color ints pack alpha into the top byte: rgb(12, 57, 99) is 0xFF0C3963, the same color
        // the super call receives.
        final int secondaryTextColor = Color.rgb(12, 57, 99);
        this.setProperty("", secondaryTextColor);
        this.setProperty("", secondaryTextColor);
        // Alpha 80 of 255 gives black at about 31 percent opacity, i.e. 0x50000000.
        this.setProperty("", Color.argb(80, 0, 0, 0));
        this.setProperty("", 2131099784);
        this.setProperty("", 1);
        this.setProperty("", 1);
        final int inverseTextColor = Color.argb(255, 255, 255, 255);
        final int secondaryInverseTextColor = Color.argb(140, 0, 0, 0);
        this.setProperty("", inverseTextColor);
        this.setProperty("", secondaryInverseTextColor);
        // Opaque white, 0xFFFFFFFF; the secondary variant keeps the RGB but drops alpha to 140,
        // about 55 percent.
        final int colorlessColor = Color.argb(255, 255, 255, 255);
        final int secondaryColorlessColor = Color.argb(140, 255, 255, 255);
        // Here the ColorRole argument is null and only the ButtonState is given; further down the
        // reverse pattern gives a role with a null state. The NORMAL and PRESSED colors are
        // 0xFF41423E and 0xFF808080.
        this.setStateProperty("", null, ButtonState.NORMAL, Color.rgb(65, 66, 62));
        this.setStateProperty("", null, ButtonState.NORMAL, secondaryColorlessColor);
        final int bgColor = Color.rgb(128, 128, 128);
        this.setStateProperty("", null, ButtonState.PRESSED, bgColor);
        this.setProperty("", 0);
        this.setProperty("", 0);
        this.setProperty("", 0);
        this.setProperty("", 0);
        final int supColor = Color.argb(140, 48, 48, 48);
        this.setStateProperty("", ColorRole.BASE, null, colorlessColor);
        this.setStateProperty("", ColorRole.BASE, null, supColor);
        this.setStateProperty("", ColorRole.BASE, null, supColor);
        // Color int 0 has alpha 0, so it draws nothing; styleX below is the same zero value.
        final int transparentColor = 0;
        this.setStateProperty("", ColorRole.BASE, null, transparentColor);
        this.setStateProperty("", ColorRole.BASE, null, transparentColor);
        final int styleX = 0;
        this.setStateProperty("", null, ButtonState.HIGHLIGHTED, colorlessColor);
        // Light gray at alpha 100, 0x64F0F0F0.
        final int styleY = Color.argb(100, 240, 240, 240);
        this.setStateProperty("", null, ButtonState.HIGHLIGHTED, styleY);
        this.setStateProperty("", null, ButtonState.HIGHLIGHTED, styleY);
        this.setStateProperty("", null, ButtonState.HIGHLIGHTED, styleX);
        this.setStateProperty("", null, ButtonState.HIGHLIGHTED, styleX);
        this.setStateProperty("", null, ButtonState.HIGHLIGHTED, styleX);
        this.setStateProperty("", null, ButtonState.HIGHLIGHTED, styleX);
        final int colorX = Color.argb(255, 255, 96, 96);
        this.setStateProperty("", ColorRole.RED, null, colorX);
        this.setStateProperty("", ColorRole.RED, null, styleX);
        this.setStateProperty("", ColorRole.RED, null, styleX);
        // colorY and colorZ share RGB 198, 216, 175 and differ only in alpha, 210 against 255.
        final int colorY = Color.argb(210, 198, 216, 175);
        final int colorZ = Color.argb(255, 198, 216, 175);
        this.setStateProperty("", ColorRole.LCD, null, colorZ);
        this.setStateProperty("", ColorRole.LCD, null, transparentColor);
        this.setStateProperty("", ColorRole.LCD, null, transparentColor);
        final int colorW = Color.argb(255, 0, 196, 255);
        this.setStateProperty("", ColorRole.BLUE, null, colorW);
        final int colorV = Color.rgb(196, 167, 209);
        this.setStateProperty("", ColorRole.PURPLE, null, colorV);
        this.setStateProperty("", ColorRole.PURPLE, null, colorV);
        // Passed as a boxed Float, unlike the int values around it.
        this.setProperty("", Float.valueOf(1.1f));
        this.setProperty("", 55);
        // Each setLayoutProperty call comes right after a setProperty call and gives a value for
        // one Layout, e.g. 55 then 59 for SMALL_MOBILE.
        this.setLayoutProperty("", Layout.SMALL_MOBILE, 59);
        this.setProperty("", 35);
        this.setLayoutProperty("", Layout.SMALL_MOBILE, 33);
        this.setProperty("", 0);
        this.setProperty("", 5);
        this.setProperty("", 0);
        this.setLayoutProperty("", Layout.NARROW, 5);
        this.setLayoutProperty("", Layout.SMALL_MOBILE, 5);
        this.setProperty("", 18);
        this.setProperty("", 46);
        this.setLayoutProperty("", Layout.SMALL_MOBILE, 47);
        this.setProperty("", 24);
        this.setLayoutProperty("", Layout.SMALL_MOBILE, 26);
        this.setProperty("", 4);
        this.setProperty("", 0);
        this.setLayoutProperty("", Layout.NARROW, 4);
        this.setLayoutProperty("", Layout.SMALL_MOBILE, 4);
        this.setProperty("", 12);
        this.setLayoutProperty("", Layout.SMALL_MOBILE, 11);
        // The pressed variants below take the color that UiUtils.darkenColor derives from colorY,
        // so they follow colorY if it changes.
        final int midColor = UiUtils.darkenColor(colorY);
        this.setProperty("", colorY);
        this.setStateProperty("", null, ButtonState.PRESSED, midColor);
        this.setProperty("", 18);
        this.setProperty("", 12);
        // The SCREEN role gets a default pair and a PRESSED pair, reusing secondaryTextColor with
        // colorY and with midColor.
        this.setStateProperty("", ColorRole.SCREEN, null, secondaryTextColor);
        this.setStateProperty("", ColorRole.SCREEN, null, colorY);
        this.setStateProperty("", ColorRole.SCREEN, ButtonState.PRESSED, secondaryTextColor);
        this.setStateProperty("", ColorRole.SCREEN, ButtonState.PRESSED, midColor);
        this.setProperty("", colorY);
        this.setProperty("", 7);
        this.setProperty("", 5);
        // colorR is 0, fully transparent; colorT is black at alpha 130, 0x82000000.
        final int colorT = Color.argb(130, 0, 0, 0);
        final int colorS = Color.rgb(240, 255, 191);
        final int colorR = 0;
        this.setProperty("", colorR);
        this.setProperty("", colorT);
        this.setProperty("", colorT);
        this.setProperty("", colorS);
        final int colorQ = Color.rgb(0, 255, 0);
        this.setProperty("", colorQ);
        final int colorP = Color.rgb(255, 0, 0);
        this.setProperty("", colorP);
        this.setProperty("", colorS);
        final int colorO = Color.rgb(166, 175, 137);
        this.setProperty("", colorO);
        this.setProperty("", colorO);
        // colorN and colorM are colorS, 0xFFF0FFBF, with alpha lowered to 128 and to 160.
        final int colorN = Color.argb(128, 240, 255, 191);
        this.setProperty("", colorN);
        this.setProperty("", colorR);
        final int colorM = Color.argb(160, 240, 255, 191);
        this.setProperty("", colorM);
        this.setProperty("", colorR);
        this.setProperty("", Color.rgb(0, 0, 128));
    }

    @Override
    public Bitmap applyBitmap(final View view, final Bitmap bitmap) {
        // Only the width changes: a 200x40 bitmap on a 320-pixel-wide view becomes 320x40, with
        // filtering on. A view of width 0, such as one not yet laid out, makes createScaledBitmap
        // throw IllegalArgumentException.
        return Bitmap.createScaledBitmap(bitmap, view.getWidth(), bitmap.getHeight(), true);
    }

    @Override
    public Object getViewKey(final View view) {
        // The boxed width serves as the key because applyBitmap depends on the view through its
        // width alone, so views of equal width share a key.
        return view.getWidth();
    }
}
