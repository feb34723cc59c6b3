/*
 * Decides whether the display counts as small by testing its pixel height against a fixed
 * threshold.
 */
package com.mivorio.dev450419.app527921;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    public static boolean isSmallScreen(Context context) {
        // Without a context or metrics the screen is not treated as small.
        if (context == null)
            return false;

        DisplayMetrics dm = new DisplayMetrics();

        // An Activity reads its default display's metrics; any other context falls back to its
        // resources' metrics.
        if (context instanceof Activity) {
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            Resources resources = context.getResources();
            dm = new DisplayMetrics();

            if (resources != null)
                dm = resources.getDisplayMetrics();
        }

        boolean small = false;

        if (dm != null) {
            // Only raw height is checked, in pixels: 480 counts as small, 501 does not.
            if (dm.heightPixels <= 500)
                small = true;
        }

        return small;
    }
}
