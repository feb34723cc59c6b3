/*
 * Walks the playlist of an Audio95629 activity in the background and reconciles each item's cache
 * entry, keyed by item URI, with the network and playback state. It then refreshes the list
 * adapter if anything changed. With a playback service bound, it clears cached flags, downloads
 * queued non-local downloadable items, stops entries that are no longer current, and sets the
 * current item's playing, streaming or paused status. Without one, only the flags are handled. The
 * activity field must be set before execute.
 */
package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask extends AsyncTask
{
	Audio95629 activity;
	
	@Override
	protected final Object doInBackground(Object[] arg0)
	{
		boolean changed = false;

		// If either the playlist or the cache service is null, nothing is touched and the result
		// is false.
		if (activity.playlist != null && activity.audioCacheService != null)
		{
			final boolean isWifi = NetworkState.isWifi();
	        // Both network readings are taken once, so every item in a pass is judged against the
	        // same values.
	        final boolean isOnline = NetworkState.isAvailable();
			
			final Playlist playlist = activity.playlist;
			final AudioCacheService cacheService = activity.audioCacheService;
	        		
			if (activity.audioService != null)
			{
				final AudioService audioService = activity.audioService;
				final boolean playingPlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
				
				final AudioItem currentItem = playingPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
            
							
				// handle status updates for each item
				final int itemCount = playlist.size();
				// isCancelled is checked before each item; items already handled keep their
				// changes after cancellation.
				for (int i = 0; i < itemCount && !isCancelled(); i++)
				{
					final AudioItem item = playlist.getItem(i);
					if (item == null)
						continue;
					
					// Cache entries are keyed by the item's URI, both here and in the download
					// call below.
					final String key = item.getUri();
	            	final boolean isCurrent = item.isSameAs(currentItem);
	          
					if (cacheService.hasItem(key))
					{
						// clear the flag unless we're on wifi and the item is still in use
			        	final CacheItem cacheItem = cacheService.getItem(key); 
			        	// Example: a cached item that is in use keeps its flag on wifi, but loses
			        	// it off wifi or once isItemInUse returns false.
			        	if (cacheItem.isCached() && !(isWifi && activity.isItemInUse(key)))
		                {	 
			        		cacheService.setFlag(key, false);
			        		changed = true;
		                }
			        	
			        	// handle download of queued items if we're online
			        	final CacheState state = cacheItem.getState();
			        	// The download is started only when isAvailable reports a network and the
			        	// item is downloadable and not local; starting it does not set changed.
			        	if (isOnline && state == CacheState.QUEUED)
			        	{
			        		if (item.isDownloadable() && !item.getTrackType().isLocal())
				        	{
				        		cacheService.download(item.getUri(), false, false);
				        	}
			        	}
			        	// reset playing items that are no longer current
			        	else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
			        	{
			        		// Playing or streaming entries are reset to STOPPED unless this
			        		// playlist is playing and the item is the current one.
			        		if (!playingPlaylist || !isCurrent)
			        		{
			        			cacheService.setStatus(key, CacheState.STOPPED);
			        			changed = true;
			        		}
			        	}	
					}
					
					// This sits outside the hasItem check, so the current item's status is set
					// even if the cache had no entry for it.
					if (playingPlaylist && isCurrent)
					{
						if (audioService.isPlaying())
						{
							// update status to 'playing' or 'streaming'
			            	if (audioService.isStreaming())
			            	{
			            		cacheService.setStatus(key, CacheState.STREAMING);
			            		changed = true;
			            	}
			            	else
			            	{
			            		cacheService.setStatus(key, CacheState.PLAYING);
			            		changed = true;
			            	}
						}
						else if (audioService.isPaused())
						{
							// update status to 'paused'
			            	cacheService.setStatus(key, CacheState.PAUSED);
			            	changed = true;
						}
					}
				}
			}
			else
			{
				// handle status updates for each item
				final int itemCount = activity.playlist.size();
				// Without a playback service, only cached flags can be cleared; statuses and
				// downloads are left for a later pass.
				for (int i = 0; i < itemCount && !isCancelled(); i++)
				{
					final AudioItem item = activity.playlist.getItem(i);
					if (item == null)
						continue;
					
					final String key = item.getUri();
	           
					if (activity.audioCacheService.hasItem(key))
					{
						// clear the flag unless we're on wifi and the item is still in use
			        	final CacheItem cacheItem = activity.audioCacheService.getItem(key); 
			        	if (cacheItem.isCached() && !(isWifi && activity.isItemInUse(key)))
		                {	 
			        		activity.audioCacheService.setFlag(key, false);
			        		changed = true;
		                }
					}
				}
			}
		}
		else
		{
			// either the playlist or the cache service is missing
			if (activity.playlist != null)
			{
				final AudioCacheService cacheService = activity.audioCacheService;
			}
		}
	
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final void onPostExecute(Object result) 
	{ 
		final Boolean changed = (Boolean)result;
		// The adapter is refreshed only when the task was not cancelled and at least one flag or
		// status changed.
		if (!isCancelled() && changed)
		{
			final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
