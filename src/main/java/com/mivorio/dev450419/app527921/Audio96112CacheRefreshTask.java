/*
 * Brings the cache entries of the playlist items in line with what the playback service is doing,
 * off the UI thread, and reports whether any entry changed. doInBackground walks the playlist,
 * clears stale flags, starts queued downloads on Wi-Fi, resets PLAYING or STREAMING entries that
 * are no longer current and marks the current item from the service's state. onPostExecute then
 * refreshes the list adapter on the UI thread, but only when something changed and the task was
 * not cancelled.
 */
package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that refreshes the cache status of the playlist items.
 * Updates the playlist adapter if any cache status changed.
 */
final class Audio96112CacheRefreshTask extends AsyncTask<Object, Object, Object> {
    
    /**
     * Not set by any constructor; it must be assigned before execute(), since doInBackground
     * dereferences it straight away.
     */
    Audio96112 audio;
    
    @Override
    protected Object doInBackground(Object[] params) {
        boolean updated;
        if (audio.playlist != null && audio.cacheService != null) {
            boolean networkSafe = NetworkState.isOnWifi();
            boolean networkCapable = NetworkState.isOnMobile();
            if (audio.audioService != null) {
                // Get details on what's playing to set status
                Playlist audioPlaylist = audio.audioService.getPlaylist();
                // When the service plays another playlist, rows are compared with an empty item,
                // so no row counts as playing and every PLAYING or STREAMING entry gets STOPPED.
                boolean nowPlaylist = audio.playlist.containsPlaylist(audioPlaylist);
                AudioItem nowPlayingItem = (nowPlaylist ? 
                        audio.audioService.getCurrentItem() : AudioItem.createEmpty());
                int plCount = audio.playlist.size();
                updated = false;
                // A cancel ends the walk early; updated then covers only the rows already done.
                for (int i = 0; i < plCount && !isCancelled(); i++) {
                    AudioItem pi = audio.playlist.itemAt(i);
                    if (pi != null) {
                        String key = pi.getKey();
                        boolean playing = pi.isSameAs(nowPlayingItem);
                        if (audio.cacheService.hasItem(key)) {
                            CacheItem ci = audio.cacheService.getItem(key);
                            // A flag survives only on Wi-Fi for the item being played; on mobile
                            // data, or for any other item, it is cleared.
                            if (ci.isFlagged() && !(networkSafe && audio.isPlayingItem(key))) {
                                audio.cacheService.setFlag(key, false);
                                updated = true;
                            }
                            CacheState state = ci.getState();
                            // QUEUED entries start a download only when networkSafe and the
                            // item is downloadable and not local; this does not count as an
                            // update.
                            if (networkSafe && state == CacheState.QUEUED) {
                                if (pi.isDownloadable() && !pi.getSource().isLocal()) {
                                    audio.cacheService.download(pi.getKey(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // The current row keeps its state here and is restated below from
                                // the service.
                                if (!nowPlaylist || !playing) {
                                    audio.cacheService.setStatus(key, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                        // Runs even when the cache has no entry for the key; if the service is
                        // neither playing nor paused, the status is left alone.
                        if (nowPlaylist && playing) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(key, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    audio.cacheService.setStatus(key, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(key, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                // No playback service: only clear flags
                int plCount = audio.playlist.size();
                updated = false;
                for (int i = 0; i < plCount && !isCancelled(); i++) {
                    AudioItem pi = audio.playlist.itemAt(i);
                    if (pi != null) {
                        String key = pi.getKey();
                        if (audio.cacheService.hasItem(key) &&
                                audio.cacheService.getItem(key).isFlagged() &&
                                !(networkSafe && audio.isPlayingItem(key))) {
                            audio.cacheService.setFlag(key, false);
                            updated = true;
                        }
                    }
                }
            }
        } else {
            if (audio.playlist != null) {
                AudioCacheService cacheService = audio.cacheService;
            }
            // Without a playlist or a cache service nothing is touched and false is reported.
            updated = false;
        }
        return new Boolean(updated);
    }
    
    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread; a cancelled task skips the refresh even when entries were
        // changed.
        if (!isCancelled()) {
            Boolean updated = (Boolean) result;
            if (updated) {
                // The list adapter is assumed to be a BaseAdapter; any other type would throw
                // here.
                BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    @Override
    protected void onCancelled() {
    }
    
}
