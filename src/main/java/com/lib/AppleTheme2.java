/*
 * Defines a light display style that paints its own icon and fills a style table. The constructor
 * first calls applyDefaults and then sets entries by string key: putStyle sets a plain value,
 * putStateStyle sets a value for a color role and/or button state, and putLayoutStyle sets a value
 * for the small mobile layout. drawIcon later reads keys "1", "27", "54", "55" and "56" back to
 * draw a gradient rounded rectangle, a bevel and an inner rectangle.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.calculator.fx570es.casiocalculator.utils.Layout;

public final class AppleTheme2 extends BaseDisplayStyle {
    public static final String THEME_STYLE = "light";
    public static final String THEME_NAME = "Apple";

    @Override
    public void drawIcon(Canvas canvas, ContainerView parent) {
        final int w = parent.getWidth();
        final int h = parent.getHeight();
        // The constructor stores 0 under key "27", so the outer rectangle is drawn with square
        // corners.
        int radius = getIntValue("27");
        int m = getColor("56");
        // The bevel width is key "54" times the view's horizontal scale. With the stored 2 and a
        // scale of 1.5 the bevel is 3 px, and the inner rectangle below is inset by that amount on
        // every side.
        float bezel = getIntValue("54") * this.getScaleX();
        final Paint p = newPaint();

        // The gradient runs diagonally from the top-left corner to the bottom-right corner,
        // between the colors of keys "55" and "56". The constructor sets both to rgb(24, 24, 24),
        // so the fill comes out flat. The same paint, shader included, also fills the inner
        // rectangle later.
        p.setShader(new LinearGradient(0, 0, w, h, new int[] {getColor("55").intValue(), m}, null, Shader.TileMode.CLAMP));
        RectF outerRect = new RectF(0, 0, w, h);
        float outerRadius = radius;

        canvas.drawRoundRect(outerRect, outerRadius, outerRadius, p);
        new Paint().setColor(m);
        int c = getColor("1");
        // The bevel edges use a darker and a lighter shade of the key "1" color. They are drawn
        // after the outer fill and before the inner rectangle.
        drawBevel(canvas, UiUtils.darkenColor(c), UiUtils.lightenColor(c), 0, 0, w, h, bezel, outerRadius);
        // Shrinking the radius by the bevel width keeps the inner curve a constant distance from
        // the outer one.
        float innerRadius = outerRadius - bezel;
        final RectF innerRect = new RectF(bezel, bezel, w - bezel, h - bezel);

        canvas.drawRoundRect(innerRect, innerRadius, innerRadius, p);
    }


    /**
     * Creates a new Apple display style.
     */
    public AppleTheme2() {
        // The base class receives THEME_NAME, THEME_STYLE, a formatted title, a resource id, the
        // rgb(24, 24, 24) base color and two flags.
        super(THEME_NAME, THEME_STYLE, StringResources.format(DigitBuffer.xorDecode((Object) ""), new Object[0]), 2131099791, Color.rgb(24, 24, 24), false, true);
        // Called before all the put calls below, so the entries set here are written after the
        // defaults.
        applyDefaults();

        int c, c2;
        int n = Color.rgb(24, 24, 24);

        putStyle("0", 1);
        putStyle("1", n);
        putStyle("4", n);
        putStyle("2", Color.rgb(44, 44, 44));
        final int light = Color.rgb(199, 200, 202);
        final int gray = Color.rgb(128, 128, 128);

        putStyle("11", n);
        putStyle("12", light);
        putStyle("13", light);
        // Passing null as the role with a ButtonState sets a state-specific value without naming a
        // role. Later calls pass a ColorRole instead, and some pass both.
        putStateStyle("11", null, ButtonState.PRESSED, Color.rgb(65, 66, 62));
        putStateStyle("12", null, ButtonState.PRESSED, UiUtils.lightenColorSteps(light, 4));
        putStateStyle("11", null, ButtonState.DISABLED, gray);

        c = Color.rgb(194, 195, 199);
        c2 = Color.rgb(164, 165, 169);
        putStyle("14", c);
        putStyle("15", c2);
        putStyle("16", 0);
        putStyle("17", 0);

        final int primary = Color.rgb(191, 192, 194);
        // Primary-role buttons keep key "11" at the base color n and share one lighter gray for
        // keys "12" and "13".
        putStateStyle("11", ColorRole.PRIMARY, null, n);
        putStateStyle("12", ColorRole.PRIMARY, null, primary);
        putStateStyle("13", ColorRole.PRIMARY, null, primary);
        putStateStyle("11", null, ButtonState.ACTIVE, Color.BLACK);
        putStateStyle("12", null, ButtonState.ACTIVE, UiUtils.lightenColorSteps(light, 4));
        putStateStyle("14", null, ButtonState.ACTIVE, c);
        putStateStyle("15", null, ButtonState.ACTIVE, c2);

        // In the accent role, keys "12" and "13" take orange and key "11" takes white with a gray
        // disabled variant. Keys "14" and "15" take a second orange and a darker orange.
        final int orange = Color.rgb(243, 127, 16);
        final int orange2 = Color.rgb(241, 133, 32);
        final int orangeShadow = Color.rgb(221, 112, 9);
        putStateStyle("12", ColorRole.ACCENT, null, orange);
        putStateStyle("13", ColorRole.ACCENT, null, orange);
        putStateStyle("11", ColorRole.ACCENT, null, Color.WHITE);
        putStateStyle("11", ColorRole.ACCENT, ButtonState.DISABLED, gray);

        putStateStyle("14", ColorRole.ACCENT, null, orange2);
        putStateStyle("15", ColorRole.ACCENT, null, orangeShadow);
        putStateStyle("16", ColorRole.ACCENT, null, 0);
        putStateStyle("17", ColorRole.ACCENT, null, 0);

        putStyle("23", 1.0F);
        putStyle("25", 53);
        putStyle("26", 53);
        // Small mobile layouts set keys "25" and "26" to 54 instead of 53. Keys "30", "34", "35"
        // and "38" get the same kind of override below.
        putLayoutStyle("25", Layout.SMALL_MOBILE, 54);
        putLayoutStyle("26", Layout.SMALL_MOBILE, 54);
        putStyle("27", 0);
        putStyle("28", 1);
        putStyle("29", 1);
        putStyle("30", 18);
        putLayoutStyle("30", Layout.SMALL_MOBILE, 28);

        putStyle("34", 44);
        putStyle("35", 44);
        putLayoutStyle("34", Layout.SMALL_MOBILE, 43);
        putLayoutStyle("35", Layout.SMALL_MOBILE, 43);
        putStyle("36", 1);
        putStyle("37", 1);
        putStyle("38", 12);
        putLayoutStyle("38", Layout.SMALL_MOBILE, 18);

        // c and c2 are reused: from here on, c is rgb(64, 64, 64) and c2 is its lightened form.
        // Key "51" and the secondary-role entries below take these values, so moving any of those
        // calls past the later reassignment of c would change their colors.
        c = Color.rgb(64, 64, 64);
        c2 = UiUtils.lightenColor(c);
        putStyle("42", c);
        putStateStyle("42", null, ButtonState.DISABLED, c2);

        putStyle("46", 0);

        putStateStyle("42", ColorRole.SECONDARY, null, n);
        putStateStyle("44", ColorRole.SECONDARY, null, c);
        putStateStyle("42", ColorRole.SECONDARY, ButtonState.DISABLED, n);
        putStateStyle("44", ColorRole.SECONDARY, ButtonState.DISABLED, c2);

        putStyle("51", c);
        putStyle("52", 7);
        putStyle("53", 5);

        // Keys "55" and "56" are the two gradient ends that drawIcon reads. Giving them equal
        // values makes the icon fill flat.
        c = Color.rgb(24, 24, 24);
        putStyle("55", c);
        putStyle("56", c);

        putStyle("57", Color.WHITE);
        putStyle("62", Color.WHITE);
        // Key "54" is the unscaled bevel width that drawIcon multiplies by the horizontal scale.
        putStyle("54", 2);

        putStyle("75", Color.WHITE);
        putStyle("76", 0);

        putStyle("77", Color.WHITE);
        putStyle("78", 0);

        c = Color.rgb(0, 0, 128);
        putStyle("83", c);
    }

}
