/*
 * Stateless helper whose single call switches a list screen's window pixel format. Running it
 * again gives the same result.
 */
package com.mivorio.dev450419.app527921;

import android.app.Activity;
import android.graphics.PixelFormat;

/**
 * Window set-up of the list screens, run after their views are in place.
 */
public final class WindowHelper {
    /**
     * Gives the window a 32-bit surface, so the full-screen background image under its
     * half-transparent frosting is drawn without colour banding.
     */
    public static void setup(Activity activity) {
        activity.getWindow().setFormat(PixelFormat.RGBA_8888);
    }
}
