/*
 * Defines one display style: the constructor hands a formatted name, a label, a resource id, a
 * base colour and two flags to BaseDisplayStyle, calls applyDefaults, then registers colours with
 * putColor. Each call gives a key and a colour, and some calls narrow the entry by a ColorRole and
 * a ButtonState. Several Color.rgb values are kept in locals and reused across related entries.
 */
package com.lib;

import android.graphics.Color;

public final class ColorScheme extends BaseDisplayStyle {
    public ColorScheme()  {
        super(
            Formatter.decode(""),
            "",
            StringResources.format(XorStrings.xorDecode(""), new Object[0]),
            2131099788,
            Color.rgb(70, 70, 72),
            true,
            true);
        // Runs before every putColor call below, so the explicit entries are added after whatever
        // the defaults set up.
        applyDefaults();

        // Color.rgb packs an opaque ARGB int: rgb(70, 70, 72) gives 0xFF464648, the same value
        // passed to the super constructor as the base colour.
        int gray70 = Color.rgb(70, 70, 72);

        putColor("", gray70);
        putColor("", gray70);
        putColor("", gray70);

        int black28 = Color.rgb(28, 28, 28);
        int lightGray = Color.rgb(237, 241, 247);
        int gray139 = Color.rgb(139, 143, 151);
        int gray134 = Color.rgb(134, 136, 139);

        putColor("", lightGray);
        putColor("", black28);
        putColor("", black28);
        // These two entries give only a button state and pass null for the role.
        putColor("", null, ButtonState.DISABLED, gray134);
        putColor("", null, ButtonState.PRESSED, gray139);

        int darkGray47 = Color.rgb(47, 47, 49);
        int g188 = Color.rgb(188, 194, 205);
        int g225 = Color.rgb(225, 232, 244);

        // From here on, entries name a role, and some also name a state.
        putColor("", ColorRole.LIGHT, null, darkGray47);
        putColor("", ColorRole.LIGHT, null, g188);
        putColor("", ColorRole.LIGHT, null, g188);

        putColor("", null, ButtonState.SELECTED, g225);
        putColor("", null, ButtonState.SELECTED, g225);
        putColor("", null, ButtonState.SELECTED, darkGray47);

        putColor("", ColorRole.LIGHT, ButtonState.PRESSED, gray139);
        putColor("", ColorRole.LIGHT, ButtonState.DISABLED, Color.rgb(227, 232, 239));

        int orange237 = Color.rgb(237, 165, 71);

        putColor("", ColorRole.ORANGE, null, orange237);
        putColor("", ColorRole.ORANGE, null, orange237);
        putColor("", ColorRole.ORANGE, null, darkGray47);
        // The disabled orange rgb(237, 211, 177) keeps the red channel of rgb(237, 165, 71) and
        // raises green and blue, giving a lighter tint; the disabled green below follows the same
        // pattern.
        putColor("", ColorRole.ORANGE, ButtonState.DISABLED, Color.rgb(237, 211, 177));

        putColor("", ColorRole.GREEN, null, Color.BLACK);

        int green83 = Color.rgb(83, 195, 150);

        putColor("", ColorRole.GREEN, null, green83);
        putColor("", ColorRole.GREEN, null, green83);
        putColor("", ColorRole.GREEN, ButtonState.DISABLED, Color.rgb(175, 223, 208));

        int blue = Color.rgb(0, 130, 219);

        putColor("", ColorRole.BLUE, null, blue);

        int purple128 = Color.rgb(128, 84, 153);
        int mauve = Color.rgb(149, 128, 160);

        putColor("", ColorRole.PURPLE, null, purple128);
        putColor("", ColorRole.PURPLE, null, mauve);

        putColor("", ColorRole.DARK, null, black28);
        putColor("", ColorRole.DARK, ButtonState.SELECTED, black28);

        int gray111 = Color.rgb(111, 111, 113);

        putColor("", ColorRole.GRAY, null, gray111);
        putColor("", ColorRole.GRAY, null, gray111);
        putColor("", ColorRole.GRAY, null, lightGray);
        putColor("", ColorRole.GRAY, ButtonState.PRESSED, gray139);
        putColor("", ColorRole.GRAY, ButtonState.DISABLED, Color.rgb(174, 176, 180));

        int iconGray = Color.rgb(166, 170, 178);
        // Derived rather than written out: darkenColorSteps is applied one step to iconGray, and
        // the result is used by the two PRESSED entries that follow.
        int iconGrayDark = UiUtils.darkenColorSteps(iconGray, 1);

        putColor("", Color.rgb(137, 141, 148));
        putColor("", null, ButtonState.PRESSED, iconGrayDark);
        putColor("", ColorRole.DARK, null, Color.rgb(30, 30, 31));
        putColor("", ColorRole.DARK, null, iconGray);
        putColor("", ColorRole.DARK, ButtonState.PRESSED, black28);
        putColor("", ColorRole.DARK, ButtonState.PRESSED, iconGrayDark);

        putColor("", Color.rgb(135, 135, 137));

        // Holds the same value as black28, rgb(28, 28, 28) = 0xFF1C1C1C, in a separate local.
        int black28b = Color.rgb(28, 28, 28);
        int white = Color.rgb(237, 242, 247);

        putColor("", white);
        putColor("", white);
        putColor("", black28b);
        putColor("", Color.rgb(102, 130, 255));
        putColor("", Color.rgb(255, 0, 0));
        putColor("", black28b);
        putColor("", Color.rgb(128, 128, 128));
        putColor("", Color.rgb(160, 160, 160));
        // Color.TRANSPARENT is 0, alpha included, so these entries are fully transparent.
        putColor("", Color.TRANSPARENT);
        putColor("", Color.rgb(96, 96, 96));
        putColor("", Color.TRANSPARENT);
    }
}
