/*
 * Abstract base that holds the context, ad data and placement id shared by subclasses. Subclasses
 * implement b and a, and they may override c, which returns null by default.
 */
package com.facebook.ads.internal.a;

import android.content.Context;
import android.support.annotation.Nullable;

public abstract class b {
    protected final Context a_3;
    protected final com.facebook.ads.internal.o.c b;
    protected final String c;

    public b(Context context, com.facebook.ads.internal.o.c adData, String placementId) {
        this.a_3 = context;
        this.b = adData;
        this.c = placementId;
    }

    @Nullable
    public a c() {
        return null;
    }

    public abstract void b();

    @Deprecated
    public abstract com.facebook.ads.internal.l.a.a_2 a();
}
