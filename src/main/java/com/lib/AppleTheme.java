/*
 * Builds a dark calculator theme: the constructor stores colors, sizes and flags under string keys
 * through several put overloads. A plain put sets a default value for a key. Other overloads
 * qualify the value by color role (PRIMARY, ACCENT, SECONDARY), by button state (PRESSED, SHADOW,
 * HIGHLIGHT) or by Layout.SMALL_MOBILE. drawIcon reads some of these keys back to paint a gradient
 * panel with a bevelled frame.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.calculator.fx570es.casiocalculator.utils.Layout;

public final class AppleTheme extends BaseDisplayStyle {
	public static final String MODE = "dark";
	public static final String NAME = "Apple";

    public AppleTheme() {
		// The same dark rgb(24, 24, 24) that becomes baseColor below is passed as a constructor
		// argument, so the theme background and the key 1, 4 and 11 colors match.
		super(NAME, MODE, StringResources.format(StringDecoder.decode("")), 2131099791, Color.rgb(24, 24, 24), false, true);

        put("0", 1);

        final int baseColor = Color.rgb(24, 24, 24);
        put("1", baseColor);
        put("4", baseColor);
        put("2", Color.rgb(44, 44, 44));

        final int lightColor = Color.rgb(199, 200, 202);
        final int grayColor = Color.rgb(128, 128, 128);

        put("11", baseColor);
        put("12", lightColor);
        put("13", lightColor);

        // Calls with a null role and a ButtonState add state-specific values for a key that
        // already has a plain default above.
        put("11", null, ButtonState.PRESSED, Color.rgb(65, 66, 62));
        // The pressed color is derived, not fixed: lightColor is darkened by four steps, and the
        // same expression is reused for the HIGHLIGHT state of key 12.
        put("12", null, ButtonState.PRESSED, UiUtils.darkenColorSteps(lightColor, 4));
        put("11", null, ButtonState.SHADOW, grayColor);

        final int lightGrayColor = Color.rgb(194, 195, 199);
        final int midGrayColor = Color.rgb(164, 165, 169);

        put("14", lightGrayColor);
        put("15", midGrayColor);
        put("16", 0);
        put("17", 0);

        final int paleGrayColor = Color.rgb(191, 192, 194);

        put("11", ColorRole.PRIMARY, null, baseColor);
        put("12", ColorRole.PRIMARY, null, paleGrayColor);
        put("13", ColorRole.PRIMARY, null, paleGrayColor);

        put("11", null, ButtonState.HIGHLIGHT, Color.BLACK);
        put("12", null, ButtonState.HIGHLIGHT, UiUtils.darkenColorSteps(lightColor, 4));
        put("14", null, ButtonState.HIGHLIGHT, lightGrayColor);
        put("15", null, ButtonState.HIGHLIGHT, midGrayColor);

        final int primaryColor = Color.rgb(243, 127, 16);
        final int accentColor1 = Color.rgb(241, 133, 32);
        final int primaryColor3 = Color.rgb(221, 112, 9);

        put("12", ColorRole.ACCENT, null, primaryColor);
        put("13", ColorRole.ACCENT, null, primaryColor);

        // For the ACCENT role, key 11 turns white with a gray shadow, while for PRIMARY it keeps
        // the dark base color.
        put("11", ColorRole.ACCENT, null, Color.WHITE);
        put("11", ColorRole.ACCENT, ButtonState.SHADOW, grayColor);

        put("14", ColorRole.ACCENT, null, accentColor1);
        put("15", ColorRole.ACCENT, null, primaryColor3);
        put("16", ColorRole.ACCENT, null, 0);
        put("17", ColorRole.ACCENT, null, 0);

        put("23", 1.0f);

        put("25", 53);
        put("26", 53);

        // SMALL_MOBILE entries override the defaults for that layout only; for example, key 25 is
        // 53 by default and 54 on a small mobile layout.
        put("25", Layout.SMALL_MOBILE, 54);
        put("26", Layout.SMALL_MOBILE, 54);


        put("27", 0);

        put("28", 1);
        put("29", 1);

        put("30", 18);

        // On small mobile layouts key 30 rises from 18 to 28.
        put("30", Layout.SMALL_MOBILE, 28);


        put("34", 44);
        put("35", 44);

        put("34", Layout.SMALL_MOBILE, 43);
        put("35", Layout.SMALL_MOBILE, 43);

        put("36", 1);
        put("37", 1);
        put("38", 12);

        put("38", Layout.SMALL_MOBILE, 18);

        final int dividerColor = Color.rgb(64, 64, 64);


        // The shadow color for key 42, and for the SECONDARY key 44, is derived by darkening the
        // divider color, so it tracks any change to dividerColor.
        final int primaryTextBorderColor = UiUtils.darkenColor(dividerColor);
        put("42", dividerColor);
        put("42", null, ButtonState.SHADOW, primaryTextBorderColor);
        put("46", 0);

        put("42", ColorRole.SECONDARY, null, baseColor);
        put("44", ColorRole.SECONDARY, null, dividerColor);
        put("42", ColorRole.SECONDARY, ButtonState.SHADOW, baseColor);
        put("44", ColorRole.SECONDARY, ButtonState.SHADOW, primaryTextBorderColor);

        put("51", dividerColor);
        put("52", 7);
        put("53", 5);

        put("55", baseColor);
        put("56", baseColor);
        put("57", Color.WHITE);
        put("62", Color.WHITE);
        put("54", 2);

        put("75", Color.WHITE);
        put("76", 0);
        put("77", Color.WHITE);
        put("78", 0);

		put("83",  Color.rgb(0, 0, 128));
    }

    @Override
    public void drawIcon(Canvas c, ContainerView pane) {
        int W = pane.getWidth();
        int H = pane.getHeight();
        // This theme stores 0 under key 27, so the panel corners are square unless that value
        // changes.
        int cornerSize = getIntValue("27");
        int color = getColor("56");
        // The border width is key 54 (2 here) scaled by the horizontal scale; at a scale of 1.5
        // the border is 3 px.
        float borderSize = getIntValue("54") * getScaleX();
        Paint paint = newPaint();
        // The diagonal gradient runs from the key 55 color at the top-left to the key 56 color at
        // the bottom-right, and CLAMP holds the end colors beyond that line.
        Shader gradient = new LinearGradient(0, 0, W, H,
                new int[]{getColor("55"), color}, null,
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        RectF rect = new RectF(0, 0, W, H);
        c.drawRoundRect(rect, cornerSize, cornerSize, paint);
        Paint p2 = new Paint();
        p2.setColor(color);
        int c1s = getColor("1");
        // The bevel colors are a lightened and a darkened version of the key 1 color, drawn around
        // the full bounds.
        drawBevel(c, UiUtils.lightenColor(c1s), UiUtils.darkenColor(c1s), 0, 0, W, H, borderSize, cornerSize);
        // The inner corner radius shrinks by the border width so the inner edge follows the outer
        // one.
        float f2 = cornerSize - borderSize;
        // The gradient is painted again inside the bevel, so the bevel shows only as a frame
        // borderSize wide.
        c.drawRoundRect(new RectF(borderSize, borderSize, W - borderSize, H - borderSize),
                f2, f2, paint);
    }
}
