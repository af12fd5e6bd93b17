package com.lib;

import android.graphics.Color;

public final class ColorScheme extends BaseTheme {
    public ColorScheme()  {
        super(
            Formatter.decodeString(""),
            "",
            StringResources.format(XorStrings.xorDecode(""), new Object[0]),
            2131099788,
            Color.rgb(70, 70, 72),
            true,
            true);
        applyDefaults();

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
        putColor("", null, Attributes.DISABLED, gray134);
        putColor("", null, Attributes.PRESSED, gray139);

        int darkGray47 = Color.rgb(47, 47, 49);
        int g188 = Color.rgb(188, 194, 205);
        int g225 = Color.rgb(225, 232, 244);

        putColor("", ColorSet.LIGHT, null, darkGray47);
        putColor("", ColorSet.LIGHT, null, g188);
        putColor("", ColorSet.LIGHT, null, g188);

        putColor("", null, Attributes.SELECTED, g225);
        putColor("", null, Attributes.SELECTED, g225);
        putColor("", null, Attributes.SELECTED, darkGray47);

        putColor("", ColorSet.LIGHT, Attributes.PRESSED, gray139);
        putColor("", ColorSet.LIGHT, Attributes.DISABLED, Color.rgb(227, 232, 239));

        int orange237 = Color.rgb(237, 165, 71);

        putColor("", ColorSet.ORANGE, null, orange237);
        putColor("", ColorSet.ORANGE, null, orange237);
        putColor("", ColorSet.ORANGE, null, darkGray47);
        putColor("", ColorSet.ORANGE, Attributes.DISABLED, Color.rgb(237, 211, 177));

        putColor("", ColorSet.GREEN, null, Color.BLACK);

        int green83 = Color.rgb(83, 195, 150);

        putColor("", ColorSet.GREEN, null, green83);
        putColor("", ColorSet.GREEN, null, green83);
        putColor("", ColorSet.GREEN, Attributes.DISABLED, Color.rgb(175, 223, 208));

        int blue = Color.rgb(0, 130, 219);

        putColor("", ColorSet.BLUE, null, blue);

        int purple128 = Color.rgb(128, 84, 153);
        int mauve = Color.rgb(149, 128, 160);

        putColor("", ColorSet.PURPLE, null, purple128);
        putColor("", ColorSet.PURPLE, null, mauve);

        putColor("", ColorSet.DARK, null, black28);
        putColor("", ColorSet.DARK, Attributes.SELECTED, black28);

        int gray111 = Color.rgb(111, 111, 113);

        putColor("", ColorSet.GRAY, null, gray111);
        putColor("", ColorSet.GRAY, null, gray111);
        putColor("", ColorSet.GRAY, null, lightGray);
        putColor("", ColorSet.GRAY, Attributes.PRESSED, gray139);
        putColor("", ColorSet.GRAY, Attributes.DISABLED, Color.rgb(174, 176, 180));

        int iconGray = Color.rgb(166, 170, 178);
        int iconGrayDark = ViewUtils.darkenColorSteps(iconGray, 1);

        putColor("", Color.rgb(137, 141, 148));
        putColor("", null, Attributes.PRESSED, iconGrayDark);
        putColor("", ColorSet.DARK, null, Color.rgb(30, 30, 31));
        putColor("", ColorSet.DARK, null, iconGray);
        putColor("", ColorSet.DARK, Attributes.PRESSED, black28);
        putColor("", ColorSet.DARK, Attributes.PRESSED, iconGrayDark);

        putColor("", Color.rgb(135, 135, 137));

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
        putColor("", Color.TRANSPARENT);
        putColor("", Color.rgb(96, 96, 96));
        putColor("", Color.TRANSPARENT);
    }
}
