/*
 * Links the activity to the audio cache service. On connect it stores the service, marks the
 * activity ready and asks the service to load this activity's own cache file. On disconnect it
 * clears ready and lets the activity deal with the lost cache.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection
{
	final Audio96016 activity;
	
	CacheServiceConnection3(Audio96016 activity) { this.activity = activity; }
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The casts expect a ServiceBinder that wraps an AudioCacheService; any other binder
		// throws ClassCastException.
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.ready = true;

    	// request load of this activity's cache file
		activity.audioCacheService.requestLoad("Audio96016_cache.dat");
		activity.getSelectedIndex();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) 
	{ 
		activity.ready = false;
		activity.handleCacheLost();
		activity.getSelectedIndex();
	}
}
