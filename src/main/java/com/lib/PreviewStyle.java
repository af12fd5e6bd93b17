package com.lib;

/** How a value preview line is shown. */
public enum PreviewStyle {
    DEFAULT,
    VALUE_EDIT
}
