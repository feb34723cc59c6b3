/*
 * Drains the owning IconLoader's pending request list on whatever thread runs it, resolving each
 * request from the icon cache or by decoding the drawable from the loader's icon TypedArray.
 * Results are posted to the loader's handler, so callbacks run on that handler's thread. Cache
 * hits go out through DeliverCachedIconRunnable and fresh decodes through DeliverIconRunnable.
 */
package com.mivorio.dev450419.app527921;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Background runnable that resolves queued icon requests.
 */
final class IconLoaderTask implements Runnable {
    /**
     * Owning loader that exposes the queue, caches, and UI dispatch handler.
     */
    final IconLoader owner;

    /**
     * Creates the task for a specific icon loader.
     *
     * @param owner Loader that owns the pending icon queue.
     */
    private IconLoaderTask(IconLoader owner) {
        this.owner = owner;
    }

    IconLoaderTask(IconLoader owner, byte b) {
        this(owner);
    }

    /**
     * Processes pending icon requests until the queue is empty.
     */
    @Override
    public final void run() {
        // Synchronizing on the task lets only one run at a time drain the queue.
        synchronized (this) {
            while (owner.pendingIcons.size() > 0) {
                // Removes from the head, so requests are served in the order they were queued.
                IconRequest request = (IconRequest) owner.pendingIcons.remove(0);
                if (request != null) {
                    // Decodes when the index is absent, or when it is present but the cache cannot
                    // rebuild a drawable (getIcon returns null).
                    if (!owner.iconCache.hasIcon(request.position) || owner.iconCache.getIcon(request.position) == null) {
                        Context context = owner.contextRef != null ? (Context) owner.contextRef.get() : null;


                        TypedArray iconArray = owner.iconArrayRef != null ? (TypedArray) owner.iconArrayRef.get() : null;
                        // The icon array is held weakly; if it has been cleared, it is obtained
                        // again from the context's resources.
                        if (iconArray == null && context != null) {
                            owner.reloadIconArray(context.getResources());
                            if (owner.iconArrayRef != null) {
                                iconArray = (TypedArray) owner.iconArrayRef.get();
                            }
                        }
                        // Out-of-range positions are skipped with no callback; for example,
                        // position 20 with an array of length 16 is never decoded.
                        if (context != null && iconArray != null && request != null && request.position >= 0 && request.position < 16777215 && request.position < iconArray.length()) {
                            try {
                                Drawable icon = iconArray.getDrawable(request.position);
                                if (icon != null) {
                                    owner.iconCache.putIcon(request.position, icon);
                                    owner.handler.post(new DeliverIconRunnable(this, request, icon));
                                }
                            } catch (Resources.NotFoundException notFoundException) {
                                // Missing icon resources are skipped.
                            }
                        }
                    } else {
                        // Cached delivery reads the cache again when the posted runnable runs on
                        // the handler thread.
                        owner.handler.post(new DeliverCachedIconRunnable(this, request));
                    }
                }
            }
        }
    }
}
