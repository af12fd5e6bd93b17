/*
 * Stand-in for the outside ad SDK fx.ads, which no package registry serves.
 * Only what com.app.main.App uses. No network is used and no ad is shown: init answers its
 * RequestListener at once, and loadAndShowAds tells the AdsListener that no ad could be had.
 */
package fx.ads;

import android.app.Activity;

public class AdConfig {

    private static AdsListener adsListener;

    public static void init(int team, Activity activity, String fl_Id, String fb_Id, String fb_Key,
                            RequestListener listener) {
        listener.onFinish(0, "");
    }

    public static void setAdListener(AdsListener listener) {
        adsListener = listener;
    }

    public static void loadAndShowAds(String placement, Activity activity) {
        if (adsListener != null) {
            adsListener.onError(placement, "no ads in the stand-in");
        }
    }
}
