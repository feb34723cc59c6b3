package com.mivorio.dev450419.app527921;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads activity row icons from the generated icon array on a background thread.
 */
public final class IconLoader {
    /** UI thread handler used to post results. */
    final Handler handler = new Handler();
    /** Background task that executes queued icon requests. */
    final IconLoaderTask loaderRunnable = new IconLoaderTask(this, (byte) 0);
    /**
     * Context used to reload the generated icon array.
     */
    WeakReference contextRef = null;
    /** Weak reference to the obtained icon TypedArray. */
    WeakReference iconArrayRef = null;
    /** Resource id of the icon array used by this loader instance. */
    private int mIconArray = 0;
    /** Thread for the loader task; it is not started here. */
    Thread loaderThread = new Thread(loaderRunnable);
    /** Cache of previously decoded icons. */
    final IconCache iconCache;
    /** Queue of pending icon requests consumed by the background thread. */
    final ArrayList pendingIcons;

    /** Creates the loader and obtains the icon array. */
    IconLoader(IconCache cache, Context context) {
        // The Handler field binds to the looper of the thread that runs this constructor, so
        // results are posted there.
        iconCache = cache;
        pendingIcons = new ArrayList();
        // The resource id is kept so reloadIconArray can obtain the same array later.
        mIconArray = R.array.activity_000_icons;
        contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        // With null resources the array reference stays null; the loader task reloads it from the
        // context when needed.
        if (resources != null) {
            iconArrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    /**
     * Recycles the cached icon array reference if present.
     */
    public final void recycleIconArray() {
        TypedArray iconArray;
        // The weak reference may already be cleared, in which case nothing is recycled.
        if (iconArrayRef != null && (iconArray = (TypedArray) iconArrayRef.get()) != null) {
            iconArray.recycle();
        }
    }

    /**
     * Reloads the icon array for the supplied resources handle.
     *
     * @param resources Resources containing the icon array.
     */
    public final void reloadIconArray(final Resources resources) {
        // The previous TypedArray is recycled before a new one replaces the reference.
        recycleIconArray();
        if (resources != null) {
            iconArrayRef = new WeakReference(resources.obtainTypedArray(mIconArray));
        }
    }
}
