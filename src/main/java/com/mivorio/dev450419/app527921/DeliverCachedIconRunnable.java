package com.mivorio.dev450419.app527921;

import android.graphics.drawable.Drawable;

/**
 * Delivers a cached icon back to the UI callback on the main thread.
 */
final class DeliverCachedIconRunnable implements Runnable {
    /**
     * Loader task that owns the cache and currently services requests.
     */
    final IconLoaderTask loaderRunnable;

    /**
     * Request whose callback should receive the cached icon.
     */
    final IconRequest request;

    DeliverCachedIconRunnable(IconLoaderTask loaderRunnable, IconRequest request) {
        this.loaderRunnable = loaderRunnable;
        this.request = request;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            // The icon is fetched again at run time. If the cache cannot return it by then, the
            // callback is not called.
            Drawable drawable = loaderRunnable.owner.iconCache.getIcon(request.position);
            if (drawable != null) {
                request.callback.onIconLoaded(drawable);
            }
        }
    }
}
