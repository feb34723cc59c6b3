/*
 * Brings the cache entries for the activity's playlist in line with network and playback state on
 * a background thread, then refreshes the list if anything changed. Offline, every flagged entry
 * loses its flag. Online, a flag stays only where isCacheKept agrees. With a playback service
 * present it also starts some queued downloads on Wi-Fi and sets the current track to STREAMING,
 * PLAYING or PAUSED. Other tracks' PLAYING or STREAMING entries become STOPPED. doInBackground
 * returns a Boolean that onPostExecute reads.
 */
package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask<Object, Void, Object>
{

  /**
   * Must be set before execute(); both doInBackground and onPostExecute use it without a null
   * check.
   */
  Audio96053 audio;

  @Override
  public final Object doInBackground(Object[] params)
  {
    boolean changed;
    // Without both a playlist and a cache service there is nothing to compare, so the task reports
    // no change.
    if (audio.playlist == null || audio.audioCacheService == null)
    {
      if (audio.playlist != null)
      {
        AudioCacheService cacheService = audio.audioCacheService;
      }
      changed = false;
    }
    else
    {
      // Connectivity is read once, so every item in the pass is judged against the same network
      // state.
      boolean internetConnected = NetworkState.isConnected();
      boolean wifiConnected = NetworkState.isWifi();
      if (audio.audioService != null)
      {
        // Only when the service plays this same playlist is its current item used; otherwise each
        // item is compared against an empty item.
        boolean isPlayingPlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
        AudioItem currentObject;
        if (isPlayingPlaylist)
        {
          currentObject = audio.audioService.getCurrentItem();
        }
        else
        {
            currentObject = AudioItem.createEmpty();
        }
        
        int count = audio.playlist.size();
        changed = false;
        for (int i = 0; i < count; i++)
        {
          boolean shouldKeep;
          // Cancellation is checked before each item. Changes already made stay, and onPostExecute
          // then skips the refresh.
          if (isCancelled())
            break;
          AudioItem object = audio.playlist.getItem(i);
          if (object != null)
          {
            String id = object.getId();
            boolean isSameTrack = object.isSameTrack(currentObject);
            if (audio.audioCacheService.hasItem(id))
            {
              CacheItem cacheItem = audio.audioCacheService.getItem(id);
              // Offline, a flagged entry always loses its flag; online it keeps the flag only if
              // isCacheKept returns true.
              if (cacheItem.isFlagged())
              {
                if (!internetConnected)
                {
                  shouldKeep = false;
                }
                else
                {
                    shouldKeep = audio.isCacheKept(audio, id);
                }
                
                if (!shouldKeep)
                {
                  audio.audioCacheService.setFlag(id, false);
                  changed = true;
                }
              }
              CacheState state = cacheItem.getState();
              // On Wi-Fi, a QUEUED entry starts a download when the item is cacheable and its
              // cache settings are not enabled. Off Wi-Fi, QUEUED entries are left alone.
              if (wifiConnected && state == CacheState.QUEUED)
              {
                if (object.isCacheable() && !object.getCacheSettings().isEnabled())
                {
                  audio.audioCacheService.download(object.getId(), false, false);
                }
              }
              else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlayingPlaylist || !isSameTrack))
              {
                // Stops the PLAYING or STREAMING status left on an entry that is not the service's
                // current track.
                audio.audioCacheService.setStatus(id, CacheState.STOPPED);
                changed = true;
              }
            }
            // This runs even when the cache has no entry for the id. If the current track is
            // neither playing nor paused, its state is left as it was.
            if (isPlayingPlaylist && isSameTrack)
            {
              if (audio.audioService.isPlaying())
              {
                if (audio.audioService.isStreaming())
                {
                  audio.audioCacheService.setStatus(id, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  audio.audioCacheService.setStatus(id, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (audio.audioService.isPaused())
              {
                audio.audioCacheService.setStatus(id, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without a playback service, only flags are pruned; cache states and downloads are left
        // untouched.
        int count = audio.playlist.size();
        changed = false;
        for (int i = 0; i < count; i++)
        {
          boolean shouldKeep;
          if (isCancelled())
            break;
          AudioItem object = audio.playlist.getItem(i);
          if (object != null)
          {
            String id = object.getId();
            // Items that are not in the cache, or that are in it but not flagged, are skipped.
            if (!audio.audioCacheService.hasItem(id) || !audio.audioCacheService.getItem(id).isFlagged())
              continue;
            if (!internetConnected)
            {
              shouldKeep = false;
            }
            else
            {
              shouldKeep = audio.isCacheKept(audio, id);
            }
            
            if (!shouldKeep)
            {
              audio.audioCacheService.setFlag(id, false);
              changed = true;
            }
          }
        }
      }
    }
    
    // Boxed so onPostExecute can cast its Object result back to Boolean.
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // Runs on the UI thread; the adapter is notified only if at least one entry changed and the
    // task was not cancelled.
    if (!isCancelled() && ((Boolean)result).booleanValue())
    {
      BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
      if (listAdapter != null)
      {
        listAdapter.notifyDataSetChanged();
      }
    }
  }
}
