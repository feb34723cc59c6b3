package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes results from AudioCacheLoader. Only results whose name matches loadingFileName count; late
 * or stale ones are ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev450419.app527921.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                // The loaded map replaces the current cache and its name becomes the save target.
                // The next save, or onDestroy, writes this map back to the same file.
                service.pendingSaveFileName = fileName;
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev450419.app527921.extra.AUDIO_CACHE");
                if (fileName.equals(service.pendingLoadFileName)) {
                    service.pendingLoadFileName = "";
                }
                service.cache.setListener(new CacheLoadListener(this));
                service.broadcastLoaded(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else  if ("com.mivorio.dev450419.app527921.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                // On cancel or error the previous cache stays in place; only the loading state is
                // cleared.
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else  if ("com.mivorio.dev450419.app527921.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
