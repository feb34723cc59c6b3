package com.mivorio.dev450419.app527921;

import android.graphics.drawable.Drawable;

/**
 * Delivers a freshly loaded icon back to the UI callback on the main thread.
 */
final class DeliverIconRunnable implements Runnable {
    /**
     * Loader task that decoded the icon.
     */
    final IconLoaderTask loaderRunnable;

    /**
     * Request whose callback should receive the decoded icon.
     */
    final IconRequest request;
    /**
     * Decoded icon delivered to the waiting view callback.
     */
    final Drawable icon;

    DeliverIconRunnable(IconLoaderTask loaderRunnable, IconRequest request, Drawable icon) {
        this.loaderRunnable = loaderRunnable;
        this.request = request;
        this.icon = icon;
    }

    @Override
    public final void run() {
        // The callback is read when the runnable runs, so nulling it after posting stops delivery.
        if (request.callback != null) {
            request.callback.onIconLoaded(icon);
        }
    }
}
