/*
 * On connect, stores the bound cache service on the activity, sets pendingRestore and opens
 * Audio94267_cache.dat; on disconnect, clears pendingRestore and calls access$7800 and
 * access$4800.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Audio94267 audio;
	CacheServiceConnection(Audio94267 audio94267) {
		audio=audio94267;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder is cast to ServiceBinder, so only a binder of that type can be delivered
		// here.
		audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		audio.pendingRestore = true;
		audio.cacheService.open("Audio94267_cache.dat");
		Audio94267.access$4800();
		
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		audio.pendingRestore = false;
		Audio94267.access$7800(audio);
		Audio94267.access$4800();
	}
}
