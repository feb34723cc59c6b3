/*
 * Tracks the Audio96050 activity's binding to AudioCacheService. On connect it stores the service,
 * marks it bound and asks it to load the saved cache file. On disconnect it clears the bound flag
 * and the activity's cache state.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {

	final Audio96050 activity;

	CacheConnection(Audio96050 context) {
		activity = context;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceBound = true;

		// load the saved cache state
		activity.cacheService.requestLoad("Audio96050_cache.dat");

		Audio96050.getPlaybackMode();
	}

	public void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		Audio96050.clearCacheState(activity);

		Audio96050.getPlaybackMode();
	}

}
