/*
 * Tracks the cache service binding for the player activity. On connect it stores the service, sets
 * serviceRunning and asks the service to load a named cache file. On disconnect it clears
 * serviceRunning and the activity's cache state.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5
  implements ServiceConnection
{

  final Audio96068 audio;

  CacheServiceConnection5(Audio96068 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    audio.serviceRunning = true;
    // The load is requested again by file name every time the service connects.
    audio.audioCacheService.requestLoad("Audio96068_cache.dat");
    audio.getSavedPosition();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    audio.serviceRunning = false;
    // Cache state is cleared so nothing refers to the lost service.
    audio.clearCacheState(audio);
    audio.getSavedPosition();
  }
}
