/*
 * Builds the "widgetDisplayLine" display style by filling BaseDisplayStyle with a fixed table of
 * entries through put. Each entry pairs a string key with an Integer, Float or LabeledValue2. A
 * ColorRole, ButtonState or Layout can narrow an entry, and most Integer values come from
 * Color.rgb. The constructor does all the work. getScaleX and getScaleY replace the base scale
 * with UiUtils' width and height scale.
 */
package com.lib;

import android.graphics.Color;

import com.calculator.fx570es.casiocalculator.utils.Layout;

public final class WidgetDisplayLineStyle extends BaseDisplayStyle {
    public static final String DEFAULT_COLOR = "white";
    public static final String STYLE_NAME = "widgetDisplayLine";

    public WidgetDisplayLineStyle() {
        super(STYLE_NAME, DEFAULT_COLOR, null, -1, -1, false, true);

        // Runs before any put here, so every entry below is written after what it sets.
        applyDefaults();
        put("5", Integer.valueOf(6));
        put("6", Integer.valueOf(0));
        put("7", Integer.valueOf(6));
        put("8", Integer.valueOf(6));
        int rgb = Color.rgb(232, 232, 232);
        put("1", Integer.valueOf(-1));
        put("2", Integer.valueOf(rgb));
        int rgb2 = Color.rgb(196, 196, 196);
        // -16777216 is 0xFF000000, opaque black as an ARGB int, and -1 is 0xFFFFFFFF, opaque
        // white.
        put("11", Integer.valueOf(-16777216));
        put("12", Integer.valueOf(-1));
        put("13", Integer.valueOf(-1));
        // Key "11" gets further entries by state. The role slot is null here, so these entries are
        // qualified by ButtonState alone.
        put("11", null, ButtonState.HIGHLIGHTED, Integer.valueOf(-16777216));
        put("12", null, ButtonState.HIGHLIGHTED, Integer.valueOf(Color.rgb(196, 196, 196)));
        // rgb2, a gray of (196,196,196), is the disabled colour reused for keys 11, 14 and 15, for
        // 11 under GOLD and for 42 under ORANGE.
        put("11", null, ButtonState.DISABLED, Integer.valueOf(rgb2));
        put("14", Integer.valueOf(-16777216));
        put("15", Integer.valueOf(-16777216));
        put("14", null, ButtonState.DISABLED, Integer.valueOf(rgb2));
        put("15", null, ButtonState.DISABLED, Integer.valueOf(rgb2));
        int rgb3 = Color.rgb(64, 64, 64);
        // DARK keeps keys 12 and 13 white like their base entries but darkens 11 to rgb3.
        put("11", ColorRole.DARK, null, Integer.valueOf(rgb3));
        put("12", ColorRole.DARK, null, Integer.valueOf(-1));
        put("13", ColorRole.DARK, null, Integer.valueOf(-1));
        int rgb4 = Color.rgb(240, 240, 240);
        int rgb5 = Color.rgb(230, 230, 230);
        put("11", null, ButtonState.PRESSED, Integer.valueOf(-16777216));
        put("12", null, ButtonState.PRESSED, Integer.valueOf(rgb5));
        put("13", null, ButtonState.PRESSED, Integer.valueOf(rgb4));
        put("14", null, ButtonState.PRESSED, Integer.valueOf(-16777216));
        put("15", null, ButtonState.PRESSED, Integer.valueOf(-16777216));
        int rgb6 = Color.rgb(128, 0, 0);
        put("11", ColorRole.RED, null, Integer.valueOf(rgb6));
        put("14", ColorRole.RED, null, Integer.valueOf(rgb6));
        put("15", ColorRole.RED, null, Integer.valueOf(rgb6));
        int rgb7 = Color.rgb(165, 135, 0);
        int rgb8 = Color.rgb(206, 183, 78);
        put("11", ColorRole.GOLD, null, Integer.valueOf(rgb7));
        // An entry can carry both qualifiers: GOLD plus DISABLED on key 11 uses rgb2 instead of
        // rgb7.
        put("11", ColorRole.GOLD, ButtonState.DISABLED, Integer.valueOf(rgb2));
        put("14", ColorRole.GOLD, null, Integer.valueOf(rgb7));
        put("15", ColorRole.GOLD, null, Integer.valueOf(rgb7));
        int rgb9 = Color.rgb(33, 0, 127);
        put("11", ColorRole.BLUE, null, Integer.valueOf(rgb9));
        put("14", ColorRole.BLUE, null, Integer.valueOf(rgb9));
        put("15", ColorRole.BLUE, null, Integer.valueOf(rgb9));
        int rgb10 = Color.rgb(110, 71, 127);
        put("11", ColorRole.PURPLE, null, Integer.valueOf(rgb10));
        put("42", ColorRole.PURPLE, null, Integer.valueOf(rgb10));
        put("23", Float.valueOf(1.1f));
        // Layout variants: key 25 is 55 by default and 59 under Layout.SMALL_MOBILE, and keys 26,
        // 34, 35 and 38 follow the same pattern.
        put("25", Integer.valueOf(55));
        put("25", Layout.SMALL_MOBILE, Integer.valueOf(59));
        put("26", Integer.valueOf(35));
        put("26", Layout.SMALL_MOBILE, Integer.valueOf(33));
        put("27", Integer.valueOf(6));
        put("28", Integer.valueOf(5));
        // Keys 29 and 37 are 0 by default and become 5 and 4 only under MOBILE_PORTRAIT and
        // SMALL_MOBILE.
        put("29", Integer.valueOf(0));
        put("29", Layout.MOBILE_PORTRAIT, Integer.valueOf(5));
        put("29", Layout.SMALL_MOBILE, Integer.valueOf(5));
        put("30", Integer.valueOf(18));
        put("34", Integer.valueOf(46));
        put("34", Layout.SMALL_MOBILE, Integer.valueOf(47));
        put("35", Integer.valueOf(24));
        put("35", Layout.SMALL_MOBILE, Integer.valueOf(26));
        put("36", Integer.valueOf(4));
        put("37", Integer.valueOf(0));
        put("37", Layout.MOBILE_PORTRAIT, Integer.valueOf(4));
        put("37", Layout.SMALL_MOBILE, Integer.valueOf(4));
        put("38", Integer.valueOf(12));
        put("38", Layout.SMALL_MOBILE, Integer.valueOf(11));
        // rgb7 is the base for key 42 and the GOLD colour for 11, 14 and 15, and rgb8 is its
        // disabled pair.
        put("42", Integer.valueOf(rgb7));
        put("42", null, ButtonState.DISABLED, Integer.valueOf(rgb8));
        put("46", Integer.valueOf(18));
        put("47", Integer.valueOf(12));
        int rgb11 = Color.rgb(248, 194, 94);
        put("42", ColorRole.ORANGE, null, Integer.valueOf(-16777216));
        put("44", ColorRole.ORANGE, null, Integer.valueOf(rgb11));
        put("42", ColorRole.ORANGE, ButtonState.DISABLED, Integer.valueOf(rgb2));
        put("44", ColorRole.ORANGE, ButtonState.DISABLED, Integer.valueOf(rgb8));
        put("51", Integer.valueOf(Color.rgb(152, 152, 152)));
        put("52", Integer.valueOf(7));
        put("53", Integer.valueOf(5));
        put("55", Integer.valueOf(Color.rgb(220, 245, 220)));
        put("56", Integer.valueOf(Color.rgb(200, 225, 200)));
        put("57", Integer.valueOf(-16777216));
        put("60", Integer.valueOf(Color.rgb(128, 128, 128)));
        put("61", Integer.valueOf(Color.rgb(148, 148, 148)));
        // -7829368 is 0xFF888888, an opaque gray as an ARGB int.
        put("62", Integer.valueOf(-7829368));
        put("54", Integer.valueOf(2));
        put("63", Integer.valueOf(8));
        put("64", Integer.valueOf(4));
        // The decoded string is computed once and shared by every LabeledValue2 below, so the
        // entries differ only in the float.
        String s = XorStrings.xorDecode("");
        LabeledValue2 fontSpec = new LabeledValue2(s, 0, 18.0f);
        // Keys 65 and 67 hold the same LabeledValue2 instance, while keys 68 to 72 each get a new
        // one.
        put("65", fontSpec);
        put("67", fontSpec);
        put("68", new LabeledValue2(s, 0, 14.0f));
        put("69", new LabeledValue2(s, 0, 14.0f));
        put("70", new LabeledValue2(s, 0, 14.0f));
        put("71", new LabeledValue2(s, 0, 8.0f));
        put("72", new LabeledValue2(s, 0, 15.0f));
        put("81", Float.valueOf(10.0f));
        put("75", Integer.valueOf(Color.rgb(160, 160, 160)));
        put("76", Integer.valueOf(0));
        put("77", Integer.valueOf(Color.rgb(96, 96, 96)));
        put("78", Integer.valueOf(0));
        put("83", Integer.valueOf(Color.rgb(0, 0, 128)));
    }

    @Override
    public float getScaleX() {
        // Passes true to UiUtils instead of using the base scale, and getScaleY mirrors this with
        // the height scale.
        return UiUtils.getWidthScale(true);
    }

    @Override
    public float getScaleY() {
        return UiUtils.getHeightScale(true);
    }
}
