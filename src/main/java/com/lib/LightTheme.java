package com.lib;

import android.graphics.Color;

public final class LightTheme extends BaseTheme {
	public LightTheme() {
		super(TextDecoder.decode(""), "", StringResources.format(EventGroup.decodeText("")), R.drawable.wp8_light_background, Color.rgb(216, 216, 217), true, true);

		this.resetDefaults();
		final int frameColor = Color.rgb(216, 216, 217);
		this.put("", frameColor);
		this.put("", Color.rgb(127, 127, 129));
		this.put("", frameColor);

		final int buttonSymbol = Color.rgb(28, 28, 28);
		final int buttonBg = Color.rgb(248, 250, 251);
		final int lightSymbol = UiUtils.lightenColorSteps(buttonSymbol, 4);
		final int paleGray = Color.rgb(192, 192, 193);
		this.put("", buttonSymbol);
		this.put("", buttonBg);
		this.put("", buttonBg);
		this.put("", null, ButtonState.DISABLED, paleGray);
		this.put("", null, ButtonState.PRESSED, lightSymbol);

		final int baseBg = Color.rgb(245, 245, 245);
		final int basePressed = UiUtils.darkenColorSteps(baseBg, 2);
		final int baseSymbol = Color.rgb(93, 93, 95);
		final int baseSymbolLight = UiUtils.lightenColor(baseSymbol);
		this.put("", ColorSet.BASE, null, baseBg);
		this.put("", ColorSet.BASE, null, baseSymbol);
		this.put("", ColorSet.BASE, null, baseSymbol);
		this.put("", null, ButtonState.SELECTED, baseSymbolLight);
		this.put("", null, ButtonState.SELECTED, baseSymbolLight);
		this.put("", null, ButtonState.SELECTED, baseBg);
		this.put("", ColorSet.BASE, ButtonState.PRESSED, basePressed);
		this.put("", ColorSet.BASE, ButtonState.DISABLED, Color.rgb(167, 167, 168));

		final int accent = Color.rgb(252, 137, 40);
		this.put("", ColorSet.ACCENT, null, accent);
		this.put("", ColorSet.ACCENT, null, accent);
		this.put("", ColorSet.ACCENT, null, Color.BLACK);
		this.put("", ColorSet.ACCENT, ButtonState.DISABLED, Color.rgb(230, 184, 146));
		this.put("", ColorSet.POSITIVE, null, Color.BLACK);
		final int positive = Color.rgb(0, 187, 112);
		this.put("", ColorSet.POSITIVE, null, positive);
		this.put("", ColorSet.POSITIVE, null, positive);
		this.put("", ColorSet.POSITIVE, ButtonState.DISABLED, Color.rgb(130, 204, 175));

		final int info = Color.rgb(134, 194, 216);
		this.put("", ColorSet.INFO, null, info);
		final int memoryColor = Color.rgb(184, 147, 201);
		final int memoryDark = Color.rgb(140, 120, 150);
		this.put("", ColorSet.MEMORY, null, memoryColor);
		this.put("", ColorSet.MEMORY, null, memoryDark);

		this.put("", ColorSet.SURFACE, null, buttonBg);
		this.put("", ColorSet.SURFACE, ButtonState.SELECTED, buttonBg);
		final int mutedGray = Color.rgb(155, 155, 158);
		this.put("", ColorSet.MUTED, null, mutedGray);
		this.put("", ColorSet.MUTED, null, mutedGray);
		this.put("", ColorSet.MUTED, null, buttonSymbol);
		this.put("", ColorSet.MUTED, ButtonState.PRESSED, lightSymbol);
		this.put("", ColorSet.MUTED, ButtonState.DISABLED, Color.rgb(192, 192, 193));

		final int baseSymbolLighter = UiUtils.lightenColorSteps(baseSymbol, 2);
		this.put("", baseSymbol);
		this.put("", null, ButtonState.PRESSED, baseSymbolLighter);
		this.put("", ColorSet.SURFACE, null, buttonBg);
		this.put("", ColorSet.SURFACE, null, baseSymbol);
		this.put("", ColorSet.SURFACE, ButtonState.PRESSED, buttonBg);
		this.put("", ColorSet.SURFACE, ButtonState.PRESSED, baseSymbolLighter);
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
		this.put("", 0);
	}
}
