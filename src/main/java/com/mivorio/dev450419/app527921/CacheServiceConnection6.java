/*
 * Tracks the cache service binding for a PlayerActivity2. Connecting stores the service, sets
 * cacheConnected and calls requestLoad with the named data file. Disconnecting clears the flag and
 * calls onCacheDisconnected so the activity can react.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
	
	private final PlayerActivity2 activity;
	
	CacheServiceConnection6 (PlayerActivity2 activity) {
		this.activity = activity;
	}
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast requires a ServiceBinder wrapping an AudioCacheService.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheConnected = true;
		activity.cacheService.requestLoad ("Audio96273_cache.dat");
		PlayerActivity2.getServiceMode();
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheConnected = false;
		PlayerActivity2.onCacheDisconnected (activity);
		PlayerActivity2.getServiceMode();
	}
}
