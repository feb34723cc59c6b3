package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this screen's cache file as soon as the connection
 * is up.
 */
final class SecondaryAudioCacheConnection implements ServiceConnection {
    final Audio94265 activity;

    SecondaryAudioCacheConnection(Audio94265 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // The service is flagged as bound before the load request is made.
        activity.cacheServiceBound = true;
        activity.cacheService.requestLoad("Audio94265_cache.dat");
        Audio94265
                .getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The bound flag is cleared before the activity is told the service is gone.
        // cacheService itself is not reset here.
        activity.cacheServiceBound = false;
        Audio94265.onServiceLost(activity);
        Audio94265
                .getPlaybackMode();
    }
}
