/*
 * Service connection that stores the bound cache service on the activity, sets ready, and asks the
 * service to load its cache file.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

    final Audio95629 audio;

    CacheServiceConnection2(final Audio95629 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName comp, final IBinder binder) {
        // The cast requires the bound service to return a ServiceBinder; any other binder throws
        // ClassCastException.
        ServiceBinder svcBinder = (ServiceBinder) binder;
        audio.audioCacheService = (AudioCacheService) svcBinder.getService();
        // ready is set only after audioCacheService holds the new reference.
        audio.ready = true;
        audio.audioCacheService.requestLoad("Audio95629_cache.dat");
        Audio95629.getRequestCode();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName comp) {
        // Disconnect clears ready and drops the cache-derived row states; audioCacheService
        // keeps its last reference.
        audio.ready = false;
        audio.unregisterCachedTrackReceiver();
        Audio95629.getRequestCode();
    }
}
