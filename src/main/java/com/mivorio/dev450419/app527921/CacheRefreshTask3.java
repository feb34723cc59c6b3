/*
 * Runs in the background over the activity's playlist and brings each item's cache entry in line
 * with the network and the bound playback service. It then asks the list adapter to redraw, but
 * only if something changed. doInBackground returns a Boolean that onPostExecute reads. Keep flags
 * are reset on every pass. Download, stop and playing/streaming/paused status updates happen only
 * while a playback service is bound. Cancellation is checked before each item and again before the
 * redraw.
 */
package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refreshes cache status in background.
 */
final class CacheRefreshTask3 extends AsyncTask {
    /**
     * Read without a null check in doInBackground, so the caller has to assign it before executing
     * the task; no constructor sets it.
     */
    PlayerActivity activity;

    @Override
    protected final Object doInBackground(final Object[] unused) {
        boolean changed = false;
        // Without a playlist or a cache service there is nothing to reconcile, so false is
        // returned and onPostExecute skips the redraw.
        if (activity.playlist == null || activity.cacheService == null) {
            return new Boolean(changed);
        }

        // Network state is read once, so every item in this pass is judged against the same
        // values.
        boolean wifiAvailable = NetworkState.isWifiAvailable();
        boolean networkAvailable = NetworkState.isNetworkAvailable();
        AudioService service = activity.service;
        if (service != null) {
            boolean matchesService = activity.playlist.matches(activity.service.getPlaylist());
            AudioItem serviceItem = matchesService ? activity.service.getCurrentItem() : AudioItem.getEmpty();

            int count = activity.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String key = item.getKey();
                    boolean sameItem = item.isSameAs(serviceItem);


                    if (activity.cacheService.hasItem(key)) {
                        CacheItem currentItem = activity.cacheService.getItem(key);

                        // Keep handling
                        if (currentItem.isKeep()) {
                            // isInUse is consulted only on Wi-Fi, so on mobile data or offline a
                            // keep flag is cleared.
                            boolean inUse = wifiAvailable && PlayerActivity.isInUse(activity, key);
                            if (!inUse) {
                                activity.cacheService.setFlag(key, false);
                                changed = true;
                            }
                        }

                        // State handling
                        CacheState state = currentItem.getState();
                        // Offline, a queued entry is left as it is in this pass.
                        if (networkAvailable && state == CacheState.QUEUED) {
                            // Queued items download only with network available, when streamable
                            // and when their source is remote.
                            if (item.isStreamable() && item.getSource().isRemote()) {
                                // Starting a download does not set changed, so a download alone
                                // does not trigger a redraw.
                                activity.cacheService.download(item.getKey(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // A playing or streaming mark left on an item that is no longer the
                            // service's current item, or that belongs to another playlist, is
                            // reset to STOPPED.
                            if (!matchesService || !sameItem) {
                                activity.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // This test sits outside the hasItem check, so the current item's status is
                    // set whether or not the cache already had an entry for its key.
                    if (matchesService && sameItem) {
                        if (service.isPlaying()) {
                            if (service.isStreaming()) {
                                activity.cacheService.setStatus(key, CacheState.STREAMING);
                            } else {
                                activity.cacheService.setStatus(key, CacheState.PLAYING);
                            }
                            changed = true;
                        } else if (service.isPaused()) {
                            activity.cacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // With no bound service, only keep flags are reconciled and cache states are left
            // untouched.
            int count = activity.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String key = item.getKey();

                    if (activity.cacheService.hasItem(key)) {
                        CacheItem currentItem = activity.cacheService.getItem(key);
                        if (currentItem.isKeep()) {
                            boolean inUse = wifiAvailable && PlayerActivity.isInUse(activity, key);
                            if (!inUse) {
                                activity.cacheService.setFlag(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
        // Do nothing
    }

    @Override
    protected final void onPostExecute(final Object changed) {
        // doInBackground returns a Boolean on every path, so this cast and unboxing always get a
        // value.
        boolean changedValue = (Boolean)changed;
        // A task cancelled after finishing its work still skips the redraw.
        if (!isCancelled() && changedValue) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
