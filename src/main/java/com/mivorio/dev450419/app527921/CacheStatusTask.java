/*
 * Reconciles the cache entry of each playlist item with the device and the player, off the UI
 * thread, and reports whether any entry changed. When an audio service is present, stale cached
 * flags are cleared and queued items are re-enqueued. A playing or streaming mark is reset unless
 * it belongs to the current item, and the current item takes its state from the service. Without
 * an audio service, only the cached flags are checked. A true result makes onPostExecute refresh
 * the list adapter, unless the task was cancelled.
 */
package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask
{

    /**
     * Must be set before execute: doInBackground dereferences it without a null check.
     */
    Audio96018 player;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed;
        if(player.playlist != null && player.cacheService != null)
        {
            boolean storageAvailable = DeviceStatus.isStorageAvailable();
            boolean networkAvailable = DeviceStatus.isNetworkAvailable();
            if(player.audioService != null)
            {
                // Decides whether the playlist shown is the one the service is playing; if not,
                // currentItem is empty, so no item counts as current.
                boolean isCurrentPlaylist = player.playlist.isSameAs(player.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
                int count = player.playlist.size();
                changed = false;
                // Cancellation ends the loop early, and whatever changes were made so far are
                // still reported.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = player.playlist.get(i);
                    if(audioitem == null)
                        continue;
                    String s = audioitem.getUrl();
                    boolean isCurrentItem = audioitem.isSameTrack(currentItem);
                    // Stale-state checks apply only to URLs the cache service already knows.
                    if(player.cacheService.contains(s))
                    {
                        CacheItem cacheitem = player.cacheService.get(s);
                        // a cached entry whose file is no longer present is marked as not cached
                        if(cacheitem.isCached() && !(storageAvailable && Audio96018.access$3400(player, s)))
                        {
                            player.cacheService.setCached(s, false);
                            changed = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // A queued entry is handed back to the cache service only when the network
                        // is up, the item is cacheable and its file does not exist yet.
                        if(networkAvailable && cachestate == CacheState.QUEUED)
                        {
                            if(audioitem.isCacheable() && !audioitem.getFileInfo().exists())
                                player.cacheService.enqueue(audioitem.getUrl(), false, false);
                        } else
                        if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                        {
                            // A PLAYING or STREAMING mark left on an item that is not the current
                            // one in the current playlist is reset to STOPPED.
                            player.cacheService.setState(s, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Runs even when the cache service has no entry for the URL, so the current
                    // item's state is always written while it plays or is paused; when the service
                    // is neither playing nor paused, nothing is written.
                    if(isCurrentPlaylist && isCurrentItem)
                        if(player.audioService.isPlaying())
                        {
                            if(player.audioService.isStreaming())
                            {
                                player.cacheService.setState(s, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                player.cacheService.setState(s, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if(player.audioService.isPaused())
                        {
                            player.cacheService.setState(s, CacheState.PAUSED);
                            changed = true;
                        }
                }
            } else
            {
                // Without an audio service there is no current item, so only the cached flag is
                // checked against the file on storage.
                int count = player.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem1 = player.playlist.get(i);
                    if(audioitem1 != null)
                    {
                        String s1 = audioitem1.getUrl();
                        if(player.cacheService.contains(s1) && player.cacheService.get(s1).isCached() && !(storageAvailable && Audio96018.access$3400(player, s1)))
                        {
                            player.cacheService.setCached(s1, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if(player.playlist != null)
            {
                AudioCacheService service = player.cacheService;
            }
            // With no playlist or no cache service, nothing is inspected and the result is false.
            changed = false;
        }
        // Boxed so that onPostExecute can cast it back to Boolean.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // Cancelled tasks never refresh the list; a true result only notifies the adapter that the
        // data changed.
        if(!isCancelled() && result.booleanValue())
        {
            // Assumes the list adapter is a BaseAdapter; a missing adapter is skipped.
            BaseAdapter baseadapter = (BaseAdapter)player.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
