/*
 * Stand-in for the outside ad SDK fx.ads, which no package registry serves.
 * Only what com.app.main.App uses: the callback of AdConfig.init.
 */
package fx.ads;

public interface RequestListener {

    void onFinish(int status, String message);
}
