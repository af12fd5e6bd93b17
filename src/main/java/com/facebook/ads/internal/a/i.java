/*
 * Subclass of h that opens the URL given in the "link" query parameter of a stored Uri, passing
 * along the context and placement id. c returns a.CANNOT_OPEN when opening throws and null
 * otherwise. f runs c and passes the stored query parameters and that result to the inherited
 * two-argument a.
 */
package com.facebook.ads.internal.a;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Map;

class i extends h {
    /**
     * Simple class name used as the log tag.
     */
    private static final String e = i.class.getSimpleName();
    private final Uri f;
    private final Map<String, String> g_3;

    i(Context context, com.facebook.ads.internal.o.c adData,
                   String placementId, Uri uri,
                   Map<String, String> queryParams, l listener) {
        super(context, adData, placementId, listener);
        this.f = uri;
        this.g_3 = queryParams;
    }

    @Override
    public com.facebook.ads.internal.l.a.a_2 a() {
        return com.facebook.ads.internal.l.a.a_2.OPEN_LINK;
    }

    @Override
    @Nullable
    public a c() {
        // Any exception from parsing or opening the link is logged and turned into a.CANNOT_OPEN
        // instead of propagating to the caller.
        try {
            com.facebook.ads.internal.s.c.g.a(new com.facebook.ads.internal.s.c.g(), a_3,
                    Uri.parse(this.f.getQueryParameter("link")), this.c);
            return null;
        } catch (Exception exception) {
            Log.d(e, "Failed to open link url: " + this.f.toString(), exception);
            return a.CANNOT_OPEN;
        }
    }

    @Override
    void f() {
        // actionResult is null when the link opened, so a receives null in the success case.
        a actionResult = c();
        a(this.g_3, actionResult);
    }
}
