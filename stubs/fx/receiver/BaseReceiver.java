/*
 * Stand-in for the outside ad SDK's receiver fx.receiver, which no package registry serves.
 * Only what com.app.main.App uses: start, which does nothing here (no network is used).
 */
package fx.receiver;

import android.content.Context;

public class BaseReceiver {

    public static void start(Context context) {
    }
}
