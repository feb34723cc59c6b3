/*
 * Background pass that reconciles each playlist item's cache entry with the current network
 * permissions and, when bound, with the playback service. doInBackground clears flags that may not
 * be kept, starts queued downloads and rewrites play states so only the service's current item
 * shows as playing, streaming or paused, returning whether any entry was written. onPostExecute
 * redraws the list when that result is true. The audio field is not set by a constructor and must
 * be assigned before execute, since every step reads through it.
 */
package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refreshes the cache status of the playlist items: clears flags that may
 * no longer be kept, starts queued downloads and syncs the play states
 * with the playback service.
 *
 */
final class CacheRefreshTask4 extends AsyncTask {

    Audio95572 audio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(final Object ... args) {
        // Set by every flag or status write; the boxed value becomes the onPostExecute argument.
        boolean modified = false;
        // Without a playlist or a cache service nothing is inspected and false is returned.
        if (audio.playlist != null && audio.audioCacheService != null) {
            final boolean useWiFi = NetworkState.isWifiAllowed();
            final boolean useCellular = NetworkState.isCellularAllowed();
            // With a playback service the pass also starts downloads and fixes play states;
            // without one only flags are cleared.
            if (audio.audioService != null) {
                final boolean matchingService = audio.playlist.matches(audio.audioService.getPlaylist());
                // The service's current item counts only when the service plays this same
                // playlist; otherwise each item is matched against AudioItem.none().
                final AudioItem relPlaybackPosition = matchingService ? audio.audioService.getCurrentItem() : AudioItem.none();
                final int count = audio.playlist.size();
                // Checking isCancelled on each turn stops the pass early; writes already made stay
                // in place.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    final AudioItem item = audio.playlist.get(index);
                    if (item != null) {
                        final String itemId = item.getId();
                        final boolean playing = item.matches(relPlaybackPosition);
                        if (audio.audioCacheService.hasItem(itemId)) {
                            final CacheItem cacheItem = audio.audioCacheService.getItem(itemId);
                            if (cacheItem.isFlagged()) {
                                // A flag survives only when Wi-Fi is allowed and
                                // shouldUseWiFiForDownload agrees for this id; with Wi-Fi allowed
                                // but that check false, the flag is cleared.
                                final boolean keepCache = useWiFi && audio.shouldUseWiFiForDownload(itemId);
                                if (!keepCache) {
                                    audio.audioCacheService.setFlag(itemId, false);
                                    modified = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // Queued downloads start only when cellular use is allowed; a queued
                            // entry without it falls through and is left alone.
                            if (useCellular && state == CacheState.QUEUED) {
                                if(item.isDownloadable()) {
                                    // Only start queued items that can be downloaded.
                                    if (!item.getCacheInfo().isCached()) {
                                        // Not cached. Start it.
                                        audio.audioCacheService.download(item.getId(), false, false);
                                    }
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Turn this off if it's not the playing item.
                                if (!matchingService || !playing) {
                                    // A playing or streaming entry that is not the service's
                                    // current item of this playlist is stopped.
                                    audio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                        }
                        // This sits outside the hasItem check, so the current item's status is
                        // written even without an existing cache entry: playing and streaming
                        // gives STREAMING, playing alone PLAYING, paused PAUSED, any other state
                        // writes nothing.
                        if (matchingService && playing)
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    // It must be streaming.
                                    audio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                                    modified = true;
                                } else {
                                    // It must be cached.
                                    audio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                                    modified = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                // Paused.
                                audio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                                modified = true;
                            }
                    }
                }
            } else {
                // No service here, so only the flag rule above applies; queued and play states are
                // untouched.
                final int count = audio.playlist.size();
                for (int index = 0; index < count && !isCancelled(); index++) {
                    final AudioItem item = audio.playlist.get(index);
                    if (item != null) {
                        final String itemId = item.getId();
                        if (audio.audioCacheService.hasItem(itemId)) {
                            final CacheItem cacheItem = audio.audioCacheService.getItem(itemId);
                            if (cacheItem.isFlagged()) {
                                final boolean keepCache = useWiFi && audio.shouldUseWiFiForDownload(itemId);
                                if (!keepCache) {
                                    audio.audioCacheService.setFlag(itemId, false);
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (audio.playlist != null) {
                final AudioCacheService cacheService = audio.audioCacheService;
            }
        }
        return Boolean.valueOf(modified);
    }

    @Override
    protected final void onPostExecute(final Object o) {
        final Boolean changed = ((Boolean) o).booleanValue();
        if (!isCancelled() && changed) {
            // notifyDataSetChanged makes the list redraw its rows with the new cache states.
            final BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
