package com.lib;

/** Screen size class of the device, by its diagonal (UiUtils.getScreenSizeCategory). */
public enum DeviceClass {
    SMALL,
    /**
     * DEFAULT refers to this constant, so the two always compare equal.
     */
    NORMAL,
    LARGE,
    XLARGE;

    /** Other names the code gives these constants. */
    public static final DeviceClass DEFAULT = NORMAL;
}
