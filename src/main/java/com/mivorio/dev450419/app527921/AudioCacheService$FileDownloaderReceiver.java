package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes FileDownloader results. Events for names the current cache does not hold are dropped.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev450419.app527921.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && service.cache.hasItem(fileName)) {
                String fileName2 = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.TO_PATH");
                service.cache.setStatus(fileName, CacheState.DOWNLOADING);
                service.broadcastDownloading(fileName, fileName2);
            }
        }
        // This is a separate if rather than else-if; since the actions differ, at most one branch
        // runs.
        if ("com.mivorio.dev450419.app527921.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String downloadedFileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FROM_URI");
            if (downloadedFileName != null && downloadedFileName.length() > 0 && service.cache.hasItem(downloadedFileName)) {
                String localFileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.TO_PATH");
                // The flag marks the item cached, so a later download call reuses the file instead
                // of fetching it again, as long as the file still exists.
                service.cache.setFlag(downloadedFileName, true);
                service.cache.setStatus(downloadedFileName, CacheState.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", false);
                service.broadcastDownloaded(downloadedFileName, localFileName, autoplay);
            }
        }  else if ("com.mivorio.dev450419.app527921.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String downloadedFileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FROM_URI");
            if (downloadedFileName != null && downloadedFileName.length() > 0 && service.cache.hasItem(downloadedFileName)) {
                // Cancel and error only change the status; the cached flag stays as it was.
                service.cache.setStatus(downloadedFileName, CacheState.CANCELLED);
            }
        }  else if ("com.mivorio.dev450419.app527921.FileDownloader.broadcast.ERROR".equals(action)) {
            String downloadedFileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FROM_URI");
            if (downloadedFileName != null && downloadedFileName.length() > 0 && service.cache.hasItem(downloadedFileName)) {
                service.cache.setStatus(downloadedFileName, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.ERROR_MESSAGE");
                // Without a message the plain error broadcast goes out, with an empty FILE extra.
                if (errorMessage != null && errorMessage.length() > 0) {
                    service.broadcastErrorFile(errorMessage);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
