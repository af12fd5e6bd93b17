package com.app.main;

import android.app.Activity;

public class Utils {

    // Looks a view id up by its resource name (R.id.<name>) in the app's package.
    public static int findViewId(Activity activity, String name) {
        // getIdentifier returns 0 when no id of that name exists, so a 0 result means the name was
        // not found.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
