package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes results from AudioCacheSaver, counting only those that match savingFileName.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev450419.app527921.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastSaved(fileName);
                // Saving state is cleared before the queued load starts. Every outcome, error
                // included, releases the load that requestLoad held back, so a failed save never
                // blocks it.
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                    service.loadCache(service.pendingLoadFileName);
                    service.pendingLoadFileName = "";
                }
            }
        } else  if ("com.mivorio.dev450419.app527921.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                    service.loadCache(service.pendingLoadFileName);
                    service.pendingLoadFileName = "";
                }
            }
        } else  if ("com.mivorio.dev450419.app527921.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                    service.loadCache(service.pendingLoadFileName);
                    service.pendingLoadFileName = "";
                }
            }
        }
    }
}
