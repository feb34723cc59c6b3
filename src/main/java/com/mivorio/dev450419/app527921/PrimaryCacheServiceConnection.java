/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks it bound
 * and requests loading of a fixed cache file. On disconnect it clears the bound flag and the
 * activity's cache state.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PrimaryCacheServiceConnection implements ServiceConnection {
    final PlayerActivity activity;

    PrimaryCacheServiceConnection(PlayerActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The cast expects a ServiceBinder and then an AudioCacheService; a binder from another
        // service would throw ClassCastException here.
        ServiceBinder binder = (ServiceBinder) service;
        activity.cacheService = (AudioCacheService) binder.getService();
        activity.cacheServiceBound = true;
        activity.cacheService.requestLoad("Audio95534_cache.dat");
        PlayerActivity.getPlaybackIndex();
    }
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        activity.cacheServiceBound = false;
        PlayerActivity.clearCacheState(activity);
        PlayerActivity.getPlaybackIndex();
    }
}
