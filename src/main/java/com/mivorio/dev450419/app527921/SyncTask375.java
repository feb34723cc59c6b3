/*
 * Runs in the background to align the playlist entries' cache flags and statuses with pinning,
 * network state and what the audio service is playing, returning a Boolean that says whether
 * anything changed. The loop clears stale flags, starts queued downloads when isWifi() holds,
 * stops entries that are no longer playing and marks the current one. On completion the list
 * adapter is redrawn only if something changed. Assign activity before execute, since both phases
 * use it unchecked.
 */
package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache flags and playback states of the playlist items
 * in line with the current service state.
 */
final class SyncTask375 extends AsyncTask {


    /**
     * The owning screen, which supplies the playlist, both services and the list adapter.
     */
    Audio95375 activity;

    @Override
    protected final Object doInBackground(Object[] x)
    {
        boolean updated = false;
        // If the playlist or cache service is missing the loop is skipped and the result is false.
        if (activity.playlist != null && activity.cacheService != null) {
            // Read once before the loop, so a network change mid-run takes effect on the next run.
            boolean usePinning = NetworkState.isOnline();
            boolean autoDl = NetworkState.isWifi();
            boolean isListPlaying = false;
            if (activity.audioService != null) {
                // If the service plays another playlist, item is empty, and any PLAYING or
                // STREAMING entry here is stopped while none is marked as playing.
                isListPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem item = isListPlaying ?
                    activity.audioService.getCurrentItem() : AudioItem.empty();
                // Ensure that all statuses are correct
                int sz = activity.playlist.size();
                for (int i = 0; i < sz; i++) {
                    // A cancel stops the walk at the next item, leaving the rest as they were.
                    if (isCancelled()) break;
                    AudioItem li = activity.playlist.getItem(i);
                    if (li == null) continue;
                    String url = li.getUrl();
                    boolean isSelected =
                        li.matches(item);
                    if (activity.cacheService.hasItem(url)) {
                        CacheItem ci = activity.cacheService.getItem(url);
                        // Example: with usePinning false (offline), a pinned but flagged item
                        // still loses its flag; online, a pinned item keeps it.
                        if (ci.isFlagged() &&
                            !(usePinning &&
                            Audio95375.isPinned(activity, url))) {
                            // Flag not corresponding to pin -- clear
                            activity.cacheService.setFlag(url, false);
                            updated = true;
                        }
                        CacheState st = ci.getState();
                        // A QUEUED item only gets a download started, which does not count as an
                        // update.
                        if (autoDl &&
                            st == CacheState.QUEUED) {
                            // Ensure that it's started
                            if (li.isCacheable() &&
                                !li.getLocation().isLocal()){
                                // Autodownload
                                activity.cacheService.download(li
                                    .getUrl(), false, false);
                            }
                        }
                        else if ((st == CacheState.PLAYING ||
                            st == CacheState.STREAMING) &&
                            (!isListPlaying || !isSelected)) {
                            // We are not playing it now
                            activity.cacheService.setStatus(url,
                                CacheState.STOPPED);
                            updated = true;
                        }
                    }
                    // This is applied even when the cache has no entry for the URL. Playing maps
                    // to STREAMING or PLAYING, paused maps to PAUSED, and anything else changes
                    // nothing.
                    if (isListPlaying && isSelected) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(url,
                                    CacheState.STREAMING);
                            }
                            else {
                                activity.cacheService.setStatus(url, CacheState.PLAYING);
                            }
                            updated = true;
                        }
                        else if (activity.audioService
                            .isPaused()) {
                            activity.cacheService.setStatus(url, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            }
            else {
                // With no audio service bound, only the pin flags are reconciled.
                int sz = activity.playlist.size();
                for (int i = 0; i < sz; i++) {
                    if (isCancelled()) break;
                    AudioItem li = activity.playlist.getItem(i);
                    if (li == null) continue;
                    String url = li.getUrl();
                    if (activity.cacheService.hasItem(url)) {
                        CacheItem ci = activity.cacheService.getItem(url);
                        if (ci.isFlagged() &&
                            !(usePinning &&
                            Audio95375.isPinned(activity, url))) {
                            // Flag not corresponding to pin -- clear
                            activity.cacheService.setFlag(url, false);
                            updated = true;
                        }
                    }
                }
            }
        }
        return new Boolean(updated);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object upd)
    {
        Boolean updated = (Boolean)upd;
        // The list is redrawn only when the run finished uncancelled and reported a change.
        if (!isCancelled() && updated) {
            BaseAdapter adapter = (BaseAdapter)
                activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
