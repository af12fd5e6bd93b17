/*
 * Light display style. The constructor hands a name, label, background drawable and frame color to
 * the base style and applies its defaults. It then registers colors, some with no role or state
 * and others tied to a ColorRole, a ButtonState or both. Several shades are derived through
 * UiUtils lighten and darken steps rather than written as fixed values.
 */
package com.lib;

import android.graphics.Color;

import com.calculator.fx570es.casiocalculator.R;

public final class LightTheme extends BaseDisplayStyle {
	public LightTheme() {
		super(StringDecoder.decode(""), "", StringResources.format(EventGroup.decodeText("")), R.drawable.wp8_light_background, Color.rgb(216, 216, 217), true, true);

		// Runs before the puts below, so every explicit color here is registered after the base
		// defaults.
		this.applyDefaults();
		final int frameColor = Color.rgb(216, 216, 217);
		this.put("", frameColor);
		this.put("", Color.rgb(127, 127, 129));
		this.put("", frameColor);

		final int buttonSymbol = Color.rgb(28, 28, 28);
		final int buttonBg = Color.rgb(248, 250, 251);
		// Four lighten steps each divide by 0.7 and truncate, so 28 becomes 40, 57, 81 and then
		// 115, giving gray (115, 115, 115).
		final int lightSymbol = UiUtils.lightenColorSteps(buttonSymbol, 4);
		final int paleGray = Color.rgb(192, 192, 193);
		this.put("", buttonSymbol);
		this.put("", buttonBg);
		this.put("", buttonBg);
		this.put("", null, ButtonState.DISABLED, paleGray);
		this.put("", null, ButtonState.PRESSED, lightSymbol);

		final int baseBg = Color.rgb(245, 245, 245);
		// Two darken steps multiply by 0.7 and truncate, so 245 becomes 171 and then 119.
		final int basePressed = UiUtils.darkenColorSteps(baseBg, 2);
		final int baseSymbol = Color.rgb(93, 93, 95);
		// One lighten step turns (93, 93, 95) into (132, 132, 135).
		final int baseSymbolLight = UiUtils.lightenColor(baseSymbol);
		this.put("", ColorRole.BASE, null, baseBg);
		this.put("", ColorRole.BASE, null, baseSymbol);
		this.put("", ColorRole.BASE, null, baseSymbol);
		this.put("", null, ButtonState.SELECTED, baseSymbolLight);
		this.put("", null, ButtonState.SELECTED, baseSymbolLight);
		this.put("", null, ButtonState.SELECTED, baseBg);
		this.put("", ColorRole.BASE, ButtonState.PRESSED, basePressed);
		this.put("", ColorRole.BASE, ButtonState.DISABLED, Color.rgb(167, 167, 168));

		final int accent = Color.rgb(252, 137, 40);
		this.put("", ColorRole.ACCENT, null, accent);
		this.put("", ColorRole.ACCENT, null, accent);
		this.put("", ColorRole.ACCENT, null, Color.BLACK);
		// Disabled shades are paler fixed versions of the role color, here accent (252, 137, 40)
		// becomes (230, 184, 146).
		this.put("", ColorRole.ACCENT, ButtonState.DISABLED, Color.rgb(230, 184, 146));
		this.put("", ColorRole.POSITIVE, null, Color.BLACK);
		final int positive = Color.rgb(0, 187, 112);
		this.put("", ColorRole.POSITIVE, null, positive);
		this.put("", ColorRole.POSITIVE, null, positive);
		this.put("", ColorRole.POSITIVE, ButtonState.DISABLED, Color.rgb(130, 204, 175));

		final int info = Color.rgb(134, 194, 216);
		this.put("", ColorRole.INFO, null, info);
		final int memoryColor = Color.rgb(184, 147, 201);
		final int memoryDark = Color.rgb(140, 120, 150);
		this.put("", ColorRole.MEMORY, null, memoryColor);
		this.put("", ColorRole.MEMORY, null, memoryDark);

		this.put("", ColorRole.SURFACE, null, buttonBg);
		this.put("", ColorRole.SURFACE, ButtonState.SELECTED, buttonBg);
		final int mutedGray = Color.rgb(155, 155, 158);
		this.put("", ColorRole.MUTED, null, mutedGray);
		this.put("", ColorRole.MUTED, null, mutedGray);
		this.put("", ColorRole.MUTED, null, buttonSymbol);
		this.put("", ColorRole.MUTED, ButtonState.PRESSED, lightSymbol);
		this.put("", ColorRole.MUTED, ButtonState.DISABLED, Color.rgb(192, 192, 193));

		// Two lighten steps from (93, 93, 95) give (188, 188, 192): 93 goes to 132 and then 188,
		// and 95 goes to 135 and then 192.
		final int baseSymbolLighter = UiUtils.lightenColorSteps(baseSymbol, 2);
		this.put("", baseSymbol);
		this.put("", null, ButtonState.PRESSED, baseSymbolLighter);
		this.put("", ColorRole.SURFACE, null, buttonBg);
		this.put("", ColorRole.SURFACE, null, baseSymbol);
		this.put("", ColorRole.SURFACE, ButtonState.PRESSED, buttonBg);
		this.put("", ColorRole.SURFACE, ButtonState.PRESSED, baseSymbolLighter);
		this.put("", Color.rgb(156, 156, 159));

		final int highlight = Color.rgb(250, 254, 255);
		this.put("", highlight);
		this.put("", highlight);

		this.put("", buttonSymbol);
		this.put("", Color.rgb(102, 163, 255));
		this.put("", Color.rgb(255, 0, 0));

		this.put("", buttonSymbol);
		this.put("", Color.rgb(128, 128, 128));
		this.put("", Color.rgb(160, 160, 160));
		this.put("", Color.TRANSPARENT);
		this.put("", Color.rgb(96, 96, 96));
		// A color int of 0 is the same value as Color.TRANSPARENT.
		this.put("", 0);
	}
}
