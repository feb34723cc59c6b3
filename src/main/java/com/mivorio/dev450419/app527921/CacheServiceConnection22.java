/*
 * Tracks the cache service binding for a PlayerActivity3. On connect it stores the service, sets
 * cacheConnected and requests a load of the named data file. On disconnect it clears the flag and
 * lets the activity react through onCacheDisconnected.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection {
	
	private final PlayerActivity3 activity;
	
	CacheServiceConnection22 (PlayerActivity3 activity) {
		this.activity = activity;
	}
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast requires a ServiceBinder wrapping an AudioCacheService.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheConnected = true;
		activity.cacheService.requestLoad ("Audio96276_cache.dat");
		PlayerActivity3.getServiceMode();
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheConnected = false;
		PlayerActivity3.onCacheDisconnected (activity);
		PlayerActivity3.getServiceMode();
	}
}
