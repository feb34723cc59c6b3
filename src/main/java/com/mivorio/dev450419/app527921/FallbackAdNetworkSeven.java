/*
 * A slide-in banner variant that never supplies an ad: it has no layout, reports itself
 * unavailable, and refuses both to fill a view and to show.
 */
package com.mivorio.dev450419.app527921;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class FallbackAdNetworkSeven extends SlideInBanner {

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean fillView(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup parent, SwipeDirection swipeDirection) {
        return false;
    }
}
