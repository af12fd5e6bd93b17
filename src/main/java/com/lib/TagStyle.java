package com.lib;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Style tags of the text that FormulaRenderer lays out. Each tag sets only the attributes it
 * gives; a null attribute leaves the current one as it is.
 */
public enum TagStyle {
    NORMAL("<n>", FontKind.DEFAULT, 1.0f, Typeface.NORMAL, 0.0f, false, null, null, null, null, null, null),
    BOLD("<b>", null, null, Typeface.BOLD, null, null, null, null, null, null, null, null),
    ITALIC("<i>", null, null, Typeface.ITALIC, null, null, null, null, null, null, null, null),
    SANS("<sans>", FontKind.SANS_SERIF, null, null, null, null, null, null, null, null, null, null),
    CONDENSED("<cond>", FontKind.CONDENSED, null, null, null, null, null, null, null, null, null, null),
    SERIF("<serif>", FontKind.SERIF, null, null, null, null, null, null, null, null, null, null),
    SMALL("<small>", null, 0.8f, null, null, null, null, null, null, null, null, null),
    BIG("<big>", null, 1.25f, null, null, null, null, null, null, null, null, null),
    SUPERSCRIPT("<sup>", null, 0.7f, null, 0.45f, null, null, null, null, null, null, null),
    SUBSCRIPT("<sub>", null, 0.7f, null, -0.25f, null, null, null, null, null, null, null),
    CAPS("<caps>", null, null, null, null, true, null, null, null, null, null, null),
    TITLE("<h>", FontKind.DEFAULT, 1.2f, Typeface.BOLD, null, null, Color.rgb(230, 230, 230), new RectF(4, 2, 4, 2), 6.0f, 4.0f, null, null),
    BULLET("<li>", null, null, null, null, null, null, null, null, null, '\u2022', true),
    NO_BULLET("<nli>", null, null, null, null, null, null, null, null, null, null, false);

    /** Font family a tag switches to. */
    public enum FontKind {
        DEFAULT,
        SANS_SERIF,
        CONDENSED,
        SERIF
    }

    private final String tagName;
    private final FontKind fontKind;
    private final Float sizeFactor;
    private final Integer styleFlags;
    private final Float ascentScale;
    private final Boolean upperCase;
    private final Integer backgroundColor;
    private final RectF padding;
    private final Float topPadding;
    private final Float bottomPadding;
    private final Character keyChar;
    private final Boolean keyVisible;

    TagStyle(String tagName, FontKind fontKind, Float sizeFactor, Integer styleFlags, Float ascentScale, Boolean upperCase,
             Integer backgroundColor, RectF padding, Float topPadding, Float bottomPadding, Character keyChar, Boolean keyVisible) {
        this.tagName = tagName;
        this.fontKind = fontKind;
        this.sizeFactor = sizeFactor;
        this.styleFlags = styleFlags;
        this.ascentScale = ascentScale;
        this.upperCase = upperCase;
        this.backgroundColor = backgroundColor;
        this.padding = padding;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
        this.keyChar = keyChar;
        this.keyVisible = keyVisible;
    }

    public String getTagName() {
        return tagName;
    }

    public FontKind getFontKind() {
        return fontKind;
    }

    public Float getSizeFactor() {
        return sizeFactor;
    }

    public Integer getStyleFlags() {
        return styleFlags;
    }

    public Float getAscentScale() {
        return ascentScale;
    }

    public Boolean getUpperCase() {
        return upperCase;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public RectF getPadding() {
        return padding;
    }

    public Float getTopPadding() {
        return topPadding;
    }

    public Float getBottomPadding() {
        return bottomPadding;
    }

    public Character getKeyChar() {
        return keyChar;
    }

    public Boolean isKeyVisible() {
        return keyVisible;
    }
}
