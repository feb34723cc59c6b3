/*
 * Reconciles the cache service's per-URL flags and statuses with the audio service for every item
 * in a PlayerActivity playlist. doInBackground scans the playlist on a worker thread, clears stale
 * auto-download flags, starts queued downloads and marks the current track's playback state.
 * onPostExecute then refreshes the list adapter on the UI thread only if anything changed.
 */
package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask<Object, Object, Boolean> {

	/**
	 * Must be assigned before execute; both callbacks dereference it directly.
	 */
	PlayerActivity audio;
	
	public CacheRefreshTask7 ()  {}
	
	@Override
	protected Boolean doInBackground(Object[] params) {
    	// Becomes true on any flag or status change and is returned as the task result.
    	boolean needsUpdate = false;
		boolean inUse = false;
		boolean allowAutoCache = false;
		boolean active = false;
		// Without both a playlist and a cache service nothing is touched and the result is false.
		if ((audio.playlist != null) && (audio.cacheService != null)) {
	    	active = NetworkState.isConnected();
		    allowAutoCache = NetworkState.isCachingAllowed();
	    	if (audio.audioService != null) {
	    		// The current item is only read from the service when both hold the same list;
	    		// otherwise AudioItem.empty() is used, and isCurrentList alone already blocks the
	    		// status updates further down.
	    		boolean isCurrentList = audio.playlist.isSameList(audio.audioService.getPlaylist());
	    		AudioItem currentItem = (isCurrentList ? audio.audioService.getCurrentItem() : AudioItem.empty());
	    		int count = audio.playlist.size();
	    		for (int i = 0; i < count; i++) {
	    			// Checked per item, so a cancel stops the scan between items; a cancelled task
	    			// gets onCancelled instead of onPostExecute.
	    			if (isCancelled()) break;
	    			AudioItem item = audio.playlist.getItem(i);
	    			if (item != null) {
	    				String url = item.getUrl();
	    				boolean isCurrentTrack = item.isSameItem(currentItem);
	    				boolean exists = audio.cacheService.contains(url);
	    				if (exists) {
	    					CacheItem cacheItem = audio.cacheService.getItem(url);
	    					boolean autoDownload = cacheItem.isFlagged();
	    					if (autoDownload) {
	    						// The flag survives only when the network is connected and the URL
	    						// is in use; offline, active is false and the flag is always
	    						// cleared.
	    						inUse = (active && PlayerActivity.isInUse(audio, url));
	    						if (!inUse) {
	    							audio.cacheService.setFlag(url, false);
	    							needsUpdate = true;
	    						}
	    					}
	    					CacheState cacheStatus = cacheItem.getState();
	    					// Queued items download only on a network that allows caching, and
	    					// only when the item is auto-download and its cache info is
	    					// incomplete.
	    					if (allowAutoCache && (cacheStatus == CacheState.QUEUED)) {
	    						// if we're on an allowed network and the item has been queued to cache, do it
								if (item.isAutoDownload() && (!item.getCacheInfo().isComplete())) {
									audio.cacheService.download(item.getUrl(), false, false);
								}
							} else if ((cacheStatus == CacheState.PLAYING) || (cacheStatus == CacheState.STREAMING)) {
	                            // if marked as playing or streaming we should do some checking
								if (!isCurrentList || !isCurrentTrack) {
									// item was playing but is no longer in the current list, or
									// is no longer the current track in the list - it's gotta be
									// stopped
									audio.cacheService.setStatus(url, CacheState.STOPPED);
									needsUpdate = true;
								}
							}
	    				}	

						// This runs even for URLs not in the cache: playing sets STREAMING or
						// PLAYING by isStreaming, paused sets PAUSED, and any other state leaves
						// the status alone.
						if (isCurrentList && isCurrentTrack) {
							// if it's the current track update the playback status
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setStatus(url, CacheState.STREAMING);
									needsUpdate = true;
								} else {
									audio.cacheService.setStatus(url, CacheState.PLAYING);
									needsUpdate = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.cacheService.setStatus(url, CacheState.PAUSED);
								needsUpdate = true;
		        			}
		        		}
		        	}
		        }
	    	} else {
	        	// With no audio service only the flag clearing runs; statuses and downloads are
	        	// left untouched.
	        	int count = audio.playlist.size();
	        	for (int i = 0; i < count; i++) {
	    			if (isCancelled()) break;
	        		AudioItem item = audio.playlist.getItem(i);
	        		if (item != null) {
	            		String url = item.getUrl();
	            		boolean exists = audio.cacheService.contains(url);
	            		if (exists) {
	            			CacheItem cacheItem = audio.cacheService.getItem(url);
	            			boolean autoDownload = cacheItem.isFlagged();
	            			if (autoDownload) {
	    						inUse = (active && PlayerActivity.isInUse(audio, url));
	    						if (!inUse) {
	    							audio.cacheService.setFlag(url, false);
	    							needsUpdate = true;
	    						}
	            			}
	            		}	
	        		}
	        	}	        	
	    	}
		}  else if (audio.playlist != null) {
			AudioCacheService service = audio.cacheService;
		}
		return Boolean.valueOf(needsUpdate);
	}
	
	@Override
	protected final void onPostExecute(Boolean result) {
    	Boolean changed = (Boolean) result;
    	// The adapter is notified only for a finished, uncancelled run that changed something, so
    	// unchanged scans cause no redraw.
    	if (!isCancelled() && changed.booleanValue()) {
    		BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
    		if (adapter != null) {
    			adapter.notifyDataSetChanged();
    		}
    	}
	}

	@Override
	protected void onCancelled() {
		
	}
}
