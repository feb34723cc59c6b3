package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for AudioCacheService - connects to the cache service
 * and asks it to load the cache file.
 */
final class Audio96112CacheConnection implements ServiceConnection {
    
    final Audio96112 audio;
    
    Audio96112CacheConnection(Audio96112 audio) {
        this.audio = audio;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Only a ServiceBinder is expected here; any other binder type makes this cast throw
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder) service;
        audio.cacheService = (AudioCacheService) binder.getService();
        // Raised only after cacheService is assigned, so the flag is never true before the
        // reference is in place.
        audio.cacheBound = true;
        // Tell the service to load the cache file
        audio.cacheService.requestLoad("Audio96112_cache.dat");
        Audio96112.getPlaybackSettings();
    }
    
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Android calls this when the service is lost unexpectedly, not on unbindService.
        audio.cacheBound = false;
        audio.resetCacheState();
        Audio96112.getPlaybackSettings();
    }
    
}
