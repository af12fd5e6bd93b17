/*
 * Stand-in for the outside ad SDK fx.ads, which no package registry serves.
 * Only what com.app.main.App uses: the callbacks of a placement's ad.
 */
package fx.ads;

public interface AdsListener {

    void onDismissed(String placement);

    void onError(String placement, String message);

    void onLoaded(String placement);
}
