/*
 * Defines a display style with grey gradient keys. The constructor stores colors, sizes and flags
 * through put and putLayoutValue, and the two drawing overrides read some of them back with
 * getColor and getIntValue. drawIcon paints a rounded rectangle filled with a diagonal gradient
 * and a bevel. drawSegment draws the base segment, then adds one-pixel light and dark edges around
 * a toggle. Several colors are derived from others by UiUtils lighten and darken steps, so
 * changing a base color also shifts the shades derived from it.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import com.calculator.fx570es.casiocalculator.utils.Layout;

public final class GradientKeyDrawable extends BaseDisplayStyle {

    public GradientKeyDrawable() {
        super(
                TouchState.decodeString(""),
                "",
                StringResources.format(TouchState.decodeString(""), new Object[0]),
                2131099782,
                Color.rgb(210, 210, 210),
                true, false);

        // applyDefaults is called before any put, so every value below is stored after it.
        applyDefaults();

        put("", 4);


        // Normal keys shade from light grey (210) to mid grey (160). normalButtonFromColor is
        // reused later for the DEFAULT role.
        int normalButtonFromColor = Color.rgb(210, 210, 210);
        put("", normalButtonFromColor);

        int normalButtonToColor = Color.rgb(160, 160, 160);
        put("", normalButtonToColor);

        int shiftedButtonFromColor = Color.rgb(245, 240, 240);
        put("", shiftedButtonFromColor);

        int shiftedButtonToColor = 2131099781;

        put("", shiftedButtonToColor);

        put("", 1);
        put("", 1);

        // The edge colors are white for one side and near-black rgb(15,15,15) for the other.
        int topRightLineColor = Color.rgb(15, 15, 15);
        put("", Color.WHITE);
        put("", topRightLineColor);

        put("", null, ButtonState.STATE_NORMAL, Color.WHITE);
        put("", null, ButtonState.STATE_PRESSED, Color.WHITE);
        put("", null, ButtonState.STATE_PRESSED, Color.rgb(128, 255, 128));
        put("", null, ButtonState.STATE_DISABLED, Color.rgb(128, 128, 128));

        int leftLineButtonColor = Color.rgb(20, 20, 20);
        int leftLineDarkColor = Color.rgb(23, 23, 23);
        put("", leftLineButtonColor);
        put("", leftLineButtonColor);
        put("", Color.rgb(128, 128, 128));
        put("", leftLineDarkColor);


        int slateFromColor = Color.rgb(87, 102, 119);
        int slateToColor = Color.rgb(67, 78, 91);
        put("", ColorRole.SLATE, null, slateFromColor);
        put("", ColorRole.SLATE, null, slateToColor);

        // slateAccentLightest is slateFromColor lightened by one step. slateAccentDarker lightens
        // that result again, so it ends two steps above slateFromColor.
        int slateAccentLightest = UiUtils.lightenColorSteps(slateFromColor, 1);
        int slateAccentDarker = UiUtils.lightenColorSteps(slateAccentLightest, 1);
        put("", null, ButtonState.STATE_NORMAL, slateAccentDarker);
        put("", null, ButtonState.STATE_NORMAL, slateAccentLightest);
        put("", null, ButtonState.STATE_NORMAL, leftLineButtonColor);
        put("", null, ButtonState.STATE_NORMAL, leftLineButtonColor);
        put("", null, ButtonState.STATE_NORMAL, Color.rgb(96, 96, 96));
        put("", null, ButtonState.STATE_NORMAL, slateAccentLightest);

        // Each color role gets one shade two steps lighter and one two steps darker. Slate and red
        // derive both from their first color. Yellow lightens its off color and darkens its press
        // color.
        put("", ColorRole.SLATE, null, UiUtils.lightenColorSteps(slateFromColor, 2));
        put("", ColorRole.SLATE, null, UiUtils.darkenColorSteps(slateFromColor, 2));


        int redOnColor = Color.rgb(128, 0, 0);
        int redOffColor = Color.rgb(110, 0, 0);
        put("", ColorRole.RED, null, redOnColor);
        put("", ColorRole.RED, null, redOffColor);
        put("", ColorRole.RED, null, Color.WHITE);
        put("", ColorRole.RED, null, UiUtils.lightenColorSteps(redOnColor, 2));
        put("", ColorRole.RED, null, UiUtils.darkenColorSteps(redOnColor, 2));


        // yellowOnColor is the dark red rgb(90,0,0). Below it is used as a plain color and as the
        // base for disabledKeyShade.
        int yellowOnColor = Color.rgb(90, 0, 0);
        int yellowOffColor = Color.rgb(242, 227, 62);
        int yellowPressColor = Color.rgb(229, 215, 59);
        put("", ColorRole.YELLOW, null, yellowOffColor);
        put("", ColorRole.YELLOW, null, yellowPressColor);
        put("", ColorRole.YELLOW, null, Color.BLACK);
        put("", ColorRole.YELLOW, null, UiUtils.lightenColorSteps(yellowOffColor, 2));
        put("", ColorRole.YELLOW, null, UiUtils.darkenColorSteps(yellowPressColor, 2));



        int purpleOnColor = Color.rgb(202, 181, 255);
        put("", ColorRole.PURPLE, null, purpleOnColor);
        int purpleOffColor = Color.rgb(71, 48, 130);
        put("", ColorRole.PURPLE, null, purpleOffColor);


        int blueOnColor = Color.rgb(143, 192, 209);
        put("", ColorRole.BLUE, null, blueOnColor);


        // These are size values. A putLayoutValue right after a put gives that value for one
        // Layout, for example 55 in general but 59 on SMALL_MOBILE.
        put("", 1.1f);
        put("", 55);
        putLayoutValue("", Layout.SMALL_MOBILE, 59);
        put("", 35);
        putLayoutValue("", Layout.SMALL_MOBILE, 33);
        put("", 4);
        put("", 5);
        // The general value is 0, with 5 for both MOBILE_PORTRAIT and SMALL_MOBILE.
        put("", 0);
        putLayoutValue("", Layout.MOBILE_PORTRAIT, 5);
        putLayoutValue("", Layout.SMALL_MOBILE, 5);
        put("", 18);
        put("", 46);
        putLayoutValue("", Layout.SMALL_MOBILE, 47);
        put("", 24);
        putLayoutValue("", Layout.SMALL_MOBILE, 26);

        put("", 4);
        put("", 0);
        putLayoutValue("", Layout.MOBILE_PORTRAIT, 4);
        putLayoutValue("", Layout.SMALL_MOBILE, 4);
        put("", 12);
        putLayoutValue("", Layout.SMALL_MOBILE, 11);

        // disabledKeyShade is yellowOnColor darkened, and it is stored for STATE_DISABLED next to
        // the plain yellowOnColor.
        int disabledKeyShade = UiUtils.darkenColor(yellowOnColor);
        put("", yellowOnColor);
        put("", null, ButtonState.STATE_DISABLED, disabledKeyShade);

        put("", 18);
        put("", 12);
        // For the DEFAULT role the same two colors are stored twice: once with no state and once
        // for STATE_DISABLED.
        put("", ColorRole.DEFAULT, null, normalButtonFromColor);
        put("", ColorRole.DEFAULT, null, yellowOnColor);
        put("", ColorRole.DEFAULT, ButtonState.STATE_DISABLED, normalButtonFromColor);
        put("", ColorRole.DEFAULT, ButtonState.STATE_DISABLED, disabledKeyShade);
        put("", yellowOnColor);
        put("", 7);
        put("", 5);
        put("", 2);
        put("", Color.rgb(220, 245, 220));
        put("", Color.rgb(200, 225, 200));
        put("", Color.BLACK);
        put("", Color.rgb(102, 130, 255));


        put("", Color.rgb(255, 0, 0));



        put("", Color.rgb(148, 148, 148));
        put("", Color.BLACK);
        put("", Color.rgb(128, 128, 128));
        put("", Color.rgb(160, 160, 160));
        put("", 0);
        put("", Color.rgb(96, 96, 96));
        put("", 0);
        put("", Color.rgb(0, 0, 128));
    }

    @Override
    public void drawIcon(Canvas canvas, ContainerView v) {
        int w = v.getWidth();
        int h = v.getHeight();
        // The stored size times three is the corner radius. s, the bevel width, is a size value
        // scaled by getScaleX.
        int outerPadding = getIntValue("") * 3;
        int strokeColor = getColor("");
        float s = getIntValue("") * getScaleX();

        Paint p = newPaint();
        // The gradient runs diagonally from the top-left corner to the bottom-right corner, and
        // CLAMP extends the end colors beyond those points.
        p.setShader(new LinearGradient(0, 0, w, h, new int[] {getColor("").intValue(), strokeColor}, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, w, h), outerPadding, outerPadding, p);

        int bg = getColor("");
        // The bevel takes a darker top color and a lighter bottom color, both derived from one
        // background color.
        int topColor = UiUtils.darkenColor(bg);
        int bottomColor = UiUtils.lightenColor(bg);
        Rect cb = canvas.getClipBounds();

        drawBevel(canvas, topColor, bottomColor, 0, 0, w, h, s, outerPadding);
        // Restores the clip saved before drawBevel, so the inner rectangle is drawn against the
        // original bounds whatever clip drawBevel leaves behind.
        canvas.clipRect(cb, Region.Op.REPLACE);
        new Paint().setColor(topColor);
        // The inner rectangle is inset by s on every side with radius outerPadding - s, which
        // keeps its corners concentric with the outer ones: radius 12 and s 2 give an inner radius
        // of 10. It reuses the gradient paint p.
        canvas.drawRoundRect(new RectF(s, s, w - s, h - s), outerPadding - s, outerPadding - s, p);

    }

    @Override
    public void drawSegment(Canvas canvas, ToggleView toggle) {
        super.drawSegment(canvas, toggle);
        // Edges are one pixel wide at scale 1. w1 and h1 pull the right and bottom lines inward by
        // that width so they stay inside the view; width 100 at scale 2 puts the right line at 98.
        float strokeWidth = 1.0f * getScaleX();
        float w = toggle.getWidth();
        float h = toggle.getHeight();
        float w1  = toggle.getWidth() - strokeWidth;
        float h1  = toggle.getHeight() - strokeWidth;

        Paint p = new Paint();
        p.setStrokeWidth(strokeWidth);

        int stroke = getColor("");
        // The left and top edges use the stroke color darkened by one step. Each is skipped when
        // its toggle flag is set.
        p.setColor(UiUtils.darkenColorSteps(stroke, 1));
        if (!toggle.isToggleEnabled()) {
            canvas.drawLine(0, h, 0, 0, p);
        }
        if (!toggle.isExpanded()) {
            canvas.drawLine(0, 0, w, 0, p);
        }

        // The right and bottom edges use the stroke color lightened by one step, and each is
        // likewise skipped when its flag is set.
        p.setColor(UiUtils.lightenColorSteps(stroke, 1));
        if (!toggle.isTogglePressed()) {
            canvas.drawLine(w1, 0, w1, h, p);
        }

        if (!toggle.isToggleSelected()) {
            canvas.drawLine(w, h1, 0, h1, p);
        }

    }
}
