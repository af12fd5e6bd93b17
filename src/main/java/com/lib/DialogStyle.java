package com.lib;

/** Look of a popup menu. */
public enum DialogStyle {
    DEFAULT,
    MENU,
    WIDE,
    POPUP,
    F
}
