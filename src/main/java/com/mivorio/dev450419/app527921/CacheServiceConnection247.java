/*
 * Tracks the cache service binding: connecting stores the service and loads this activity's cache
 * file, and disconnecting clears cacheBound and notifies the activity.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection247 implements ServiceConnection {

	final Audio96247 activity;

	CacheServiceConnection247(final Audio96247 a) {
		
		activity = a;
	}
	
	
	@Override
	public final void onServiceConnected(final ComponentName component, final IBinder service) {

		// Both casts assume the binder is a ServiceBinder wrapping an AudioCacheService; any other
		// binder throws ClassCastException here.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheBound = true;

		activity.cacheService.requestLoad("Audio96247_cache.dat");
		
		Audio96247.getQueueState();
	}


	@Override
	public final void onServiceDisconnected(final ComponentName component) {

		activity.cacheBound = false;
		activity.onCacheDisconnected();
		Audio96247.getQueueState();
	}
}
