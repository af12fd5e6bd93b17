/*
 * Builds the display theme named "detailDisplayTheme" with default value "default". After the
 * superclass setup, applyDefaults() fills in base entries, and the put calls that follow override
 * settings keyed by numeric strings. The values are colour ints, LabeledValue2 font entries and
 * one Float.
 */
package com.lib;

import android.graphics.Color;

/*
DetailDisplayTheme — detailed-display theme registered under the
name "detailDisplayTheme".
*/
public final class DetailDisplayTheme extends BaseDisplayStyle {
    public static final String themeName = "detailDisplayTheme";
	public static final String defaultValue = "default";
	public DetailDisplayTheme() {
            super(themeName, defaultValue, null, -1, -1, false, true);
            // Must come before the put calls, or the defaults would overwrite the overrides.
            applyDefaults();
            put("55", 0);
            put("56", 0);
            put("54", 0);
            // Raw ARGB ints; Color.rgb produces the same form with full alpha.
            put("57", 0xff000000);
            put("62", 0xff888888);
            put("61", Color.rgb(0x94,0x94,0x94));
            put("63", 0);
            put("64", 0);
            // The same LabeledValue2 instance is stored under both "65" and "67".
            LabeledValue2 font = new LabeledValue2("sans", 0, 18F);
            put("65", font);
            put("67", font);
            put("68", new LabeledValue2("sans", 0, 14F));
            put("69", new LabeledValue2("sans", 0, 14F));
            put("70", new LabeledValue2("sans", 0, 14F));
            put("71", new LabeledValue2("sans", 0, 8F));
            put("72", new LabeledValue2("sans", 0, 15F));
            put("81", (Float)10F);
            put("75", Color.rgb(0xa0,0xa0,0xa0));
            put("76", 0);
            put("77", Color.rgb(0x60,0x60,0x60));
            put("78", 0);
            put("83", Color.rgb(0x00,0x00,0x80));
        }
}
