package com.mivorio.dev450419.app527921;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * LRU-backed icon cache that stores BitmapDrawable-friendly bitmap data.
 */
public final class LruIconCache implements IconCache {
    /**
     * Backing LRU cache storing decoded bitmaps by icon index.
     */
    private final LruCache lruCache;

    /**
     * Context used to rebuild drawables from cached bitmaps.
     */
    private WeakReference contextRef = null;

    /**
     * Creates an LRU cache for decoded icons.
     *
     * @param context Context used to rebuild drawables from cached bitmaps.
     */
    public LruIconCache(Context context) {
        super();
        // Keys are icon indices as decimal strings; for example, index 12 is stored under "12".
        lruCache = new LruCache(context);
        contextRef = new WeakReference(context);
    }

    /**
     * Retrieves a cached drawable for the given icon index.
     *
     * @param i Logical icon index.
     * @return Cached drawable, or {@code null} when unavailable.
     */
    @Override
    public final Drawable getIcon(int i) {
        Bitmap cachedBitmap = lruCache.get(Integer.toString(i));
        // A new BitmapDrawable is built on each call. The result is null when the bitmap is absent
        // or the context has been collected.
        Context context = contextRef != null ? (Context) contextRef.get() : null;
        Resources resources = context != null ? context.getResources() : null;
        Drawable icon = null;
        if (cachedBitmap != null && resources != null) {
            icon = new BitmapDrawable(resources, cachedBitmap);
        }
        return icon;
    }

    /**
     * Stores a decoded drawable for reuse.
     *
     * @param i        Logical icon index.
     * @param drawable Decoded icon drawable.
     */
    @Override
    public final void putIcon(int i, Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable gives its bitmap directly. Any other drawable is rendered into a new
        // ARGB_8888 bitmap.
        if (drawable instanceof BitmapDrawable) {

            bitmap = ((BitmapDrawable) drawable).getBitmap();

        } else {

            // Intrinsic size is -1 for drawables without one. It is clamped to 1 because
            // createBitmap rejects zero or negative sizes.
            int width = drawable.getIntrinsicWidth();
            if (width <= 0) {
                width = 1;
            }

            int height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds match the canvas so the drawable fills the whole bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // getBitmap can return null; in that case nothing is cached.
        if (bitmap != null) {
            lruCache.set(Integer.toString(i), bitmap);
        }
    }

    /**
     * Reports whether an icon is already cached.
     *
     * @param i Logical icon index.
     * @return {@code true} when a matching bitmap exists in the cache.
     */
    @Override
    public final boolean hasIcon(int i) {
        Object cachedBitmap = lruCache.get(Integer.toString(i));
        return cachedBitmap != null;
    }
}
