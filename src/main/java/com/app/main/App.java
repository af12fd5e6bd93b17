/*
 * Static helper that wires an ad SDK into an activity. init registers an ad listener and starts a
 * receiver, then configures AdConfig with the static id and key fields and the team number. When
 * that request finishes, it loads and shows the "play_game" placement behind a cancelable progress
 * dialog. The listener closes the shared static progressDialog when the ad is dismissed, fails or
 * loads. loadBannerAdmob is separate: it adds an AdMob banner into a layout that it finds by
 * resource name.
 */
package com.app.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import fx.ads.AdConfig;
import fx.ads.AdsListener;
import fx.ads.RequestListener;
import fx.receiver.BaseReceiver;

public class App {

    public static String fb_Id = "";
    public static String fb_Key = "";
    public static String fl_Id = "";
    public static int team = 151;

    public static void init(final Activity activity) {
        // The listener is registered before AdConfig.init, so it is already in place for the
        // callbacks of the first load that onFinish triggers.
        setListener();

        BaseReceiver.start(activity);

        AdConfig.init(team, activity, fl_Id, fb_Id, fb_Key, new RequestListener() {
            @Override
            public void onFinish(int status, String message) {
                Log.d("TAG", "");
                loadAndshow(activity, "play_game");
            }
        });
    }

    /**
     * Static, and replaced by each loadAndshow call, so the callbacks dismiss whichever dialog was
     * shown last. A callback that arrives before any dialog exists throws on null, and the catch
     * block absorbs that.
     */
    public static ProgressDialog progressDialog;
    //tu dong load va show quang cao voi placement ban dau da gui
    public static void loadAndshow(Activity activity, String extraString) {
        // Any exception from showing the dialog or requesting ads is printed and swallowed, so the
        // caller never sees a failure.
        try {
            progressDialog = ProgressDialog.show(activity, "", "");
            // The dialog is cancelable, so the user can close it even if no listener callback
            // arrives.
            progressDialog.setCancelable(true);
            AdConfig.loadAndShowAds(extraString, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //set Listener
    public static void setListener() {
        AdConfig.setAdListener(new AdsListener() {
            @Override
            public void onDismissed(String placement) {
                System.out.println("Messagee: onDismissed");
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String placement, String message) {
                System.out.println("Messagee: onError");
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoaded(String placement) {
                System.out.println("Messagee: onLoaded");
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void loadBannerAdmob(Activity activity){
        AdView adViewAdmob = new AdView(activity);
        adViewAdmob.setAdUnitId("");
        adViewAdmob.setAdSize(AdSize.BANNER);

        // The current layout must contain a LinearLayout with this resource name; otherwise the
        // lookup or addView fails.
        LinearLayout adLinLay = (LinearLayout) activity.findViewById(Utils.findViewId(activity, "lnl_admob_banner"));
        adLinLay.addView(adViewAdmob);

        AdRequest.Builder adReq  = new AdRequest.Builder();
        adReq.addTestDevice("");

        AdRequest mAdRequest = adReq.build();
        adViewAdmob.loadAd(mAdRequest);
    }

}
