package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for AudioCacheService - connects to the cache service
 * and asks it to load the cache file.
 */
final class Audio96225CacheConnection implements ServiceConnection {
    
    final Audio96225 audio;
    
    Audio96225CacheConnection(Audio96225 audio) {
        this.audio = audio;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Only a ServiceBinder is expected; any other binder type makes this cast throw
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder) service;
        audio.cacheService = (AudioCacheService) binder.getService();
        // Raised only after cacheService is assigned, so the flag is never true before the
        // reference exists.
        audio.cacheBound = true;
        // Tell the service to load the cache file
        audio.cacheService.requestLoad("Audio96225_cache.dat");
        Audio96225.getPlaybackSettings();
    }
    
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Android calls this on unexpected loss of the service, not on unbindService.
        audio.cacheBound = false;
        audio.resetCacheState();
        Audio96225.getPlaybackSettings();
    }
    
}
