/*
 * Tracks the binding from an AudioService to its cache service. On connect it takes the
 * AudioCacheService from the binder and marks it bound. On disconnect it clears both.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
   final AudioService audioService;

   AudioServiceConnection3(AudioService service) {
      this.audioService = service;
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.audioService.cacheServiceBound = false;
      this.audioService.cacheService = null;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder, or this cast throws ClassCastException.
      this.audioService.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.audioService.cacheServiceBound = true;
   }
}
