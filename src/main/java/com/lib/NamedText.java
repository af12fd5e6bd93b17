package com.lib;

/**
 * Holds a single text value.
 */
public final class NamedText {

    public String text;

    public String getText() {
        return text;
    }

    public NamedText(String text) {
        this.text = text;
    }
}
