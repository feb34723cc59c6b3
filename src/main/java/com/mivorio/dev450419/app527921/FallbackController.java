/*
 * Drives a rotation through fallback banners that can be restarted from the first one.
 */
package com.mivorio.dev450419.app527921;

import android.app.Activity;
import android.view.View;

/**
 * Rotation through the fallback banners; a banner reports back to it through its listener.
 */
public interface FallbackController {
    /**
     * Starts the rotation over from the first fallback.
     */
    void resetFallbackIndex();

    /**
     * Shows the following fallback banner inside bannerParent.
     */
    void showNextFallback(Activity activity, View bannerParent);
}
