/*
 * Brings cache entry states back in line with what the player is doing, off the main thread, then
 * refreshes the list if anything changed. doInBackground walks the activity's playlist and,
 * through cacheService, clears stale downloading flags, dequeues queued remote items while network
 * data is halted, and moves the PLAYING, STREAMING or PAUSED state onto the item the player
 * reports as current. It returns a Boolean that onPostExecute reads to decide whether to call
 * notifyDataSetChanged. The activity field must be set before execution, because the task reads
 * its playlist, cacheService and playerService fields directly.
 */
package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Set by the caller before execute; it is dereferenced without a null check.
     */
    PrimaryAudioActivity activity;

    @Override
    protected final Object doInBackground(Object[] array) {
        boolean result = false;

        // Without a playlist or cache service there is nothing to reconcile, so the result is
        // false and the list is not refreshed.
        if (activity.playlist == null || activity.cacheService == null)
            return new Boolean(false);

        boolean networkConnected = NetworkState.isConnected();
        boolean networkDataHalted = NetworkState.isDataHalted();

        // With no player service, only the downloading flags are reconciled; playback states are
        // left untouched.
        if (activity.playerService == null) {
            int count = activity.playlist.getCount();
            for (int counter = 0; counter < count && !isCancelled(); counter++) {
                AudioItem item = activity.playlist.getItem(counter);
                if (item == null)
                    continue;

                String fileName = item.getFileName();
                if (activity.cacheService.contains(fileName)) {
                    CacheItem itemCache = activity.cacheService.get(fileName);
                    if (itemCache.isDownloading()) {
                        // A download stays flagged only if the network is up and the activity
                        // reports the file in use; with networkConnected false, inUse is false and
                        // the flag is cleared.
                        boolean inUse = (networkConnected &&
                                PrimaryAudioActivity.isItemInUse(activity, fileName));

                        if (!inUse) {
                            activity.cacheService.setDownloading(fileName, false);
                            result = true;
                        }
                    }
                }
            }

            return new Boolean(result);
        }

        boolean isSamePlaylist = activity.playlist.isSameAs(activity.playerService.getPlaylist());
        // On a different playlist, playingItem is AudioItem.empty(), and the final state-setting
        // block is skipped anyway because isSamePlaylist is false.
        AudioItem playingItem = isSamePlaylist ?
                activity.playerService.getCurrentItem() : AudioItem.empty();

        int count = activity.playlist.getCount();
        for (int counter = 0; counter < count && !isCancelled(); counter++) {
            AudioItem item = activity.playlist.getItem(counter);
            if (item == null)
                continue;

            String fileName = item.getFileName();
            boolean isPlayingItem = (item.isSameItem(playingItem));

            if (activity.cacheService.contains(fileName)) {
                CacheItem itemCache = activity.cacheService.get(fileName);
                if (itemCache.isDownloading()) {
                    boolean inUse = (networkConnected
                            && PrimaryAudioActivity.isItemInUse(activity, fileName));

                    if (!inUse) {
                        activity.cacheService.setDownloading(fileName, false);
                        result = true;
                    }
                }

                CacheState state = itemCache.getState();
                // While network data is halted, a queued item is dequeued only if it is remote and
                // its location is not local; local items stay queued.
                if (networkDataHalted && state == CacheState.QUEUED) {
                    if (item.isRemote() && !item.getLocation().isLocal()) {
                        activity.cacheService.dequeue(item.getFileName(), false, false);
                    }
                } else if ((state == CacheState.PLAYING
                        || state == CacheState.STREAMING)
                        && (!isSamePlaylist || !isPlayingItem)) {
                    // A row still marked PLAYING or STREAMING that is not the player's current
                    // item in this same playlist is stopped, leaving at most the current item
                    // active.
                    activity.cacheService.setState(fileName, CacheState.STOPPED);
                    result = true;
                }
            }

            // The current item takes the live state: STREAMING or PLAYING while playing, PAUSED
            // while paused, and it is left as it was otherwise.
            if (isSamePlaylist && isPlayingItem) {
                if (activity.playerService.isPlaying()) {
                    if (activity.playerService.isStreaming()) {
                        activity.cacheService.setState(fileName,
                                CacheState.STREAMING);
                    } else {
                        activity.cacheService.setState(fileName,
                                CacheState.PLAYING);
                    }

                    result = true;
                } else if (activity.playerService.isPaused()) {
                    activity.cacheService.setState(fileName, CacheState.PAUSED);
                    result = true;
                }
            }
        }

        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean itemsChanged = (Boolean) result;
        // A cancelled task skips the refresh even when its result is true.
        if (!isCancelled() && itemsChanged) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
