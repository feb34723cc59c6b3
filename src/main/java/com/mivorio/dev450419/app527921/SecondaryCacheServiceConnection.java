/*
 * Binds the secondary activity to the audio cache service. On connect it stores the service, marks
 * it bound and requests loading of its own fixed cache file. On disconnect it clears the bound
 * flag and the activity's cache state.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection implements ServiceConnection {
    final PlayerActivity2 activity;

    SecondaryCacheServiceConnection(PlayerActivity2 activity) {
        this.activity = activity;
    }
    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The cast expects a ServiceBinder and then an AudioCacheService; a binder from another
        // service would throw ClassCastException here.
        ServiceBinder binder = (ServiceBinder) service;
        activity.cacheService = (AudioCacheService) binder.getService();
        activity.cacheServiceBound = true;
        activity.cacheService.requestLoad("Audio95572_cache.dat");
        PlayerActivity2.getPlaybackIndex();
    }
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        activity.cacheServiceBound = false;
        PlayerActivity2.clearCacheState(activity);
        PlayerActivity2.getPlaybackIndex();
    }
}
