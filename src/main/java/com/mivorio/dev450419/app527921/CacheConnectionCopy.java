/*
 * Tracks the Audio96053 activity's binding to AudioCacheService. On connect it stores the service,
 * marks it bound and requests a load of that activity's own cache file. On disconnect it clears
 * the bound flag and the activity's cache state.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionCopy implements ServiceConnection {

	final Audio96053 activity;

	CacheConnectionCopy(Audio96053 context) {
		activity = context;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceBound = true;

		// load the saved cache state
		activity.cacheService.requestLoad("Audio96053_cache.dat");

		Audio96053.getPlaybackMode();
	}

	public void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		Audio96053.clearCacheState(activity);

		Audio96053.getPlaybackMode();
	}

}
