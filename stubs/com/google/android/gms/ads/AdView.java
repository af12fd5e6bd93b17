/*
 * Stand-in for the outside ad SDK com.google.android.gms.ads (play-services-ads), not rebuilt here.
 * Only what com.app.main.App uses: a real, empty View for the banner; loadAd uses no network
 * and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Fetches and shows nothing, unlike the SDK.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
