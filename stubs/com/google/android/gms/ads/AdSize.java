/*
 * Stand-in for the outside ad SDK com.google.android.gms.ads (play-services-ads), not rebuilt here.
 * Only what com.app.main.App uses: the standard banner size, in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
