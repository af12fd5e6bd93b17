package com.lib;

import android.graphics.Color;

/** The plain theme: the default values of every theme and nothing else. */
public final class BasicTheme extends BaseDisplayStyle {

    public BasicTheme() {
        // The grey passed here equals the default body colour "1".
        super(StringDecoder.decode(""), "", StringResources.format(StringDecoder.decode(""), new Object[0]), -1, Color.rgb(60, 60, 60), true, true);
        applyDefaults();
    }
}
