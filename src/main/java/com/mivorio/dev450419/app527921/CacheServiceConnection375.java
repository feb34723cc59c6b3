/*
 * Tracks the cache service binding. On connect it stores the service taken from the binder, marks
 * it bound and asks it to load this screen's cache file. On disconnect it clears the bound flag
 * and lets the activity react.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection375 implements ServiceConnection {
    final Audio95375 activity;

    CacheServiceConnection375(Audio95375 a)
    {
        activity = a;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast expects a ServiceBinder of AudioCacheService; any other binder throws
        // ClassCastException.
        activity.cacheService = ((ServiceBinder<AudioCacheService>)binder).getService();
        activity.cacheServiceBound = true;

        // Load the cache data of this screen
        activity.cacheService.requestLoad("Audio95375_cache.dat");
        Audio95375.getRepeatState();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        Audio95375.onCacheDisconnected(activity);
        Audio95375.getRepeatState();
    }
}
