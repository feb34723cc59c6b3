package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this screen's cache file as soon as the connection
 * is up.
 */
final class SecondaryAudioCacheConnection implements ServiceConnection {
    final SecondaryAudioActivity activity;

    SecondaryAudioCacheConnection(SecondaryAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // The restore is flagged as pending before the load request is made.
        activity.pendingRestore = true;
        activity.cacheService.requestLoad("Audio94265_cache.dat");
        SecondaryAudioActivity
                .getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The pending flag is cleared before the activity is told the service is gone.
        // cacheService itself is not reset here.
        activity.pendingRestore = false;
        SecondaryAudioActivity.onServiceLost(activity);
        SecondaryAudioActivity
                .getPlaybackMode();
    }
}
