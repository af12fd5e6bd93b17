/*
 * Defines a dark display style by passing fixed identity values to the base style and then filling
 * its value table through put, putCached and putLayoutValue. Plain put stores one value per string
 * key, putCached also takes a colour role and a button state (either may be null), and
 * putLayoutValue overrides a key for one screen layout. Many colours are derived from a few base
 * colours with the UiUtils lighten and darken helpers, so related shades move together. drawIcon
 * reads the table back through getIntValue and getColor to paint a gradient-filled rounded panel
 * with a bevelled border.
 */
package com.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.calculator.fx570es.casiocalculator.utils.Layout;

public final class NewBlueTheme extends BaseDisplayStyle {

	public static final String DARK_STYLE = "dark"; //$NON-NLS-1$
	public static final String THEME_NAME = "NewBlue"; //$NON-NLS-1$

	public NewBlueTheme() {
		// The display name goes through StringResources.format with an empty argument array, and
		// the base colour passed here is the same value as baseColor below.
		super(THEME_NAME, DARK_STYLE, StringResources.format(ViewFactory.decodeString(""), new Object[0]), 2131099786,
				Color.rgb(67, 69, 71), false, true);
		// Runs before any key is written, so every value set below is written after the defaults.
		applyDefaults();

		put("0", Integer.valueOf(4));
		// baseColor feeds keys "1" and "4" and later the ACTION-role colour for key "42", so
		// changing it moves all three.
		int baseColor = Color.rgb(67, 69, 71);
		put("1", baseColor);
		put("4", baseColor);
		put("2", Color.rgb(70, 72, 74));

		int displayErrorBackground = Color.rgb(52, 56, 64);
		int displayHintColor = Color.rgb(82, 85, 92);

		put("11", -1);
		put("12", displayErrorBackground);
		put("13", displayHintColor);
		putCached("11", null, ButtonState.TEXT, -1);

		// The role argument is null in these entries, so they are selected by button state alone.
		putCached("11", null, ButtonState.FOCUSED, Color.rgb(65, 66, 62));
		putCached("12", null, ButtonState.FOCUSED, Color.rgb(199, 220, 156));
		putCached("11", null, ButtonState.PRESSED, Color.rgb(128, 128, 128));

		int popupNormalBackground = Color.rgb(20, 20, 20);
		int popupErrorBackground = Color.rgb(23, 23, 23);
		put("14", popupNormalBackground);
		put("15", popupNormalBackground);
		put("16", Color.rgb(128, 128, 128));
		put("17", popupErrorBackground);

		// primaryMain and secondMain seed the PRIMARY role; its light and dark shades are one step
		// from primaryMain, while the TEXT-state shades below are two steps from each base.
		int primaryMain = Color.rgb(121, 133, 144);
		int secondMain = Color.rgb(100, 114, 126);
		putCached("11", ColorRole.PRIMARY, null, -1);
		putCached("12", ColorRole.PRIMARY, null, primaryMain);
		putCached("13", ColorRole.PRIMARY, null, secondMain);
		final int paletteMainLight = UiUtils.lightenColorSteps(primaryMain, 1);
		final int paletteMainDark = UiUtils.darkenColorSteps(primaryMain, 1);
		putCached("16", ColorRole.PRIMARY, null, paletteMainLight);
		putCached("17", ColorRole.PRIMARY, null, paletteMainDark);
		putCached("14", ColorRole.PRIMARY, null, popupNormalBackground);
		putCached("15", ColorRole.PRIMARY, null, popupNormalBackground);
		final int paletteMainLight2 = UiUtils.lightenColorSteps(primaryMain, 2);
		final int paletteMain2Light = UiUtils.lightenColorSteps(secondMain, 2);
		putCached("11", null, ButtonState.TEXT, -1);
		putCached("12", null, ButtonState.TEXT, paletteMain2Light);
		putCached("13", null, ButtonState.TEXT, paletteMainLight2);
		putCached("14", null, ButtonState.TEXT, popupNormalBackground);
		putCached("15", null, ButtonState.TEXT, popupNormalBackground);
		putCached("16", null, ButtonState.TEXT, Color.rgb(96, 96, 96));
		putCached("17", null, ButtonState.TEXT, paletteMainLight2);

		// Error palette
		int primaryError = Color.rgb(128, 0, 0);
		int secondError = Color.rgb(110, 0, 0);
		putCached("12", ColorRole.ERROR, null, primaryError);
		putCached("13", ColorRole.ERROR, null, secondError);
		putCached("11", ColorRole.ERROR, null, -1);
		// The error shades use two steps, not the single step used for the primary palette.
		final int paletteErrorLight = UiUtils.lightenColorSteps(primaryError, 2);
		final int paletteErrorDark = UiUtils.darkenColorSteps(primaryError, 2);
		putCached("16", ColorRole.ERROR, null, paletteErrorLight);
		putCached("17", ColorRole.ERROR, null, paletteErrorDark);
		
		// highlight colors
		int highlightMain = Color.rgb(248, 194, 94);
		putCached("12", ColorRole.HIGHLIGHT, null, highlightMain);
		putCached("13", ColorRole.HIGHLIGHT, null, highlightMain);
		putCached("11", ColorRole.HIGHLIGHT, null, -1);
		final int highlightMainLight = UiUtils.lightenColorSteps(highlightMain, 2);
		final int highlightMainDark = UiUtils.darkenColorSteps(highlightMain, 2);
		putCached("16", ColorRole.HIGHLIGHT, null, highlightMainLight);
		putCached("17", ColorRole.HIGHLIGHT, null, highlightMainDark);
		
		// The ACCENT role sets only key "11", while SECONDARY also sets key "42".
		int accentMain = Color.rgb(143, 192, 209);
		putCached("11", ColorRole.ACCENT, null, accentMain);
		
		int secondaryMain = Color.rgb(196, 167, 209);
		putCached("11", ColorRole.SECONDARY, null, secondaryMain);
		putCached("42", ColorRole.SECONDARY, null, secondaryMain);
		

		// Key "23" is the only float value in the table; the others are ints.
		put("23", Float.valueOf(1.1f));
		put("25", 55);
		// Key "25" is 55 by default and 59 on SMALL_MOBILE; key "26" below is 35 and 33.
		putLayoutValue("25", Layout.SMALL_MOBILE, 59);
		put("26", 35);
		putLayoutValue("26", Layout.SMALL_MOBILE, 33);

		put("27", 2);
		put("28", 5);
		// Key "29" is 0 except on MOBILE_PORTRAIT and SMALL_MOBILE, where it is 5; key "37" below
		// follows the same pattern with 4.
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
		

		// One lightened shade of highlightMain serves as the pressed variant for key "42" and for
		// the ACTION role's key "44".
		int pressedAccentButtonFilter = UiUtils.lightenColor(highlightMain);

		put("42", Integer.valueOf(highlightMain));
		putCached("42", null, ButtonState.PRESSED, pressedAccentButtonFilter);
		put("46", Integer.valueOf(18));
		put("47", Integer.valueOf(12));
		// In the ACTION role, key "42" stays baseColor whether pressed or not, while "44" moves
		// from highlightMain to the lighter pressed shade.
		putCached("42", ColorRole.ACTION, null, baseColor);
		putCached("44", ColorRole.ACTION, null, highlightMain);
		putCached("42", ColorRole.ACTION, ButtonState.PRESSED, baseColor);
		putCached("44", ColorRole.ACTION, ButtonState.PRESSED, pressedAccentButtonFilter);
		put("51", Integer.valueOf(highlightMain));
		
		// text field 
		put("52", 7);
		put("53", 5);
		put("54", 2);

		// Keys "55" and "56" are the two gradient stops drawIcon fills its panel with.
		put("55", Color.rgb(220, 245, 220));
		put("56", Color.rgb(200, 225, 200));
		put("57", -16777216);
		put("58", Color.rgb(102, 130, 255));
		put("59", Color.rgb(255, 0, 0));
		
		put("62", -16777216);

		put("60", Color.rgb(128, 128, 128));

		put("75", Color.rgb(160, 160, 160));
		put("76", 0);
		put("77", Color.rgb(96, 96, 96));
		put("78", 0);

		put("83", Color.rgb(0, 0, 128));
	}

	/**
	 * Paints the whole view as a rounded rectangle filled with a diagonal gradient, draws a bevel
	 * along the edge from lighter and darker shades of key "1", then repaints the face inside the
	 * border with the same gradient paint.
	 */
	@Override
	public void drawIcon(Canvas canvas, ContainerView view) {
		
		int width = view.getWidth();
		int height = view.getHeight();
		int borderRadius = getIntValue("27");

		int topColor = getColor("56").intValue();
		// The border width scales with getScaleX; key "54" is 2 here, so a scale of 1.5 gives 3.0.
		float borderSize = getIntValue("54") * getScaleX();
		
        Paint paint = newPaint();
        // The gradient runs from the top-left corner to the bottom-right; null positions spread
        // the two stops evenly, and CLAMP holds the end colours beyond them.
        paint.setShader(new LinearGradient(0, 0, width, height, new int[] {getColor("55").intValue(), topColor}, null, Shader.TileMode.CLAMP));
        RectF borderRect = new RectF(0 , 0, width, height);
		
		canvas.drawRoundRect(borderRect, borderRadius, borderRadius, paint);
				
		Paint imagePaint = new Paint();
		imagePaint.setColor(topColor);

		int borderColor = (getColor("1").intValue());

		drawBevel(canvas, UiUtils.lightenColor(borderColor), UiUtils.darkenColor(borderColor), 0, 0, width, height, borderSize, borderRadius);
		
		// inner face, inset by the border width
		float inset = borderSize;
		// For a 100 by 60 view with a border of 3, the face spans from 3,3 to 97,57.
		RectF insetBounds = new RectF(
				inset,
				inset,
				width-inset,
				height-inset
		);
		float r = borderRadius;
		// The inner radius shrinks by the border width so the face follows the outer curve; with
		// radius 2 and border 2 it becomes 0, giving square inner corners.
		r -= borderSize;
		canvas.drawRoundRect(insetBounds, r, r, paint);
	}



}
