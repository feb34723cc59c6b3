/*
 * Brings the cache service's per-item records in line with the activity's playlist and the
 * playback service on a background thread, then refreshes the list if anything changed. For each
 * playlist item, doInBackground drops stream caches that the data limit or the keep-cached
 * preference no longer allows, requests copies for queued items, resets stale playing or streaming
 * records to STOPPED and stamps the item the service is playing now. Without a playback service
 * only the stream-cache pass runs.
 */
package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask247 extends AsyncTask<Void, Void, Boolean>
{
	/**
	 * Must be assigned before the task runs; both doInBackground and onPostExecute read it without
	 * a null check.
	 */
	Audio96247 activity;


    @Override
    protected final Boolean doInBackground(final Void ...params) {

        // Turns true once any cache record is changed, so the list refresh is skipped when the
        // pass changed nothing.
        boolean mustUpdate = false;
        
        // With no playlist or no cache service the task touches nothing and reports false.
        if (activity.playlist != null && activity.cacheService != null) {
        	
        	// Both limits are read once per run, so every item in this pass is judged against the
        	// same values.
        	final boolean withinDataLimit = CacheLimits.withinDataLimit();
        	final boolean withinCopyLimit = CacheLimits.withinCopyLimit();
	        
	        if (activity.service != null) {

	        	// The service's current item counts only when the service holds this same
	        	// playlist; otherwise playingItem is AudioItem.empty(), and mustBePlaying is then
	        	// never used because every test of it also needs mightBePlaying.
	        	final boolean mightBePlaying = activity.playlist.matches(activity.service.getPlaylist());
	        	final AudioItem playingItem = mightBePlaying ? activity.service.getCurrentItem() : AudioItem.empty();
	        	
	            final int itemCount = activity.playlist.size();
	
	            for (int i = 0; i < itemCount; i++) {
	                // Checked once per item, so a cancelled run stops between items and keeps the
	                // changes already made to the cache service.
	                if (isCancelled()) {
	                    break;
	                }
	
	                final AudioItem item = activity.playlist.getItem(i);
	                
	                // Null playlist entries are skipped.
	                if (item != null) {
	                	
		                final String key = item.getKey();
		                final boolean mustBePlaying = item.matches(playingItem);
		                
		                if (activity.cacheService.contains(key)) {
		                	final CacheItem cacheItem = activity.cacheService.get(key);
		                	
		                	if (cacheItem.isStreamCached()) {
		                		// update stream caches according to preferences
		                		final boolean keepCached = withinDataLimit && Audio96247.isKeptCached(activity, key);
	
		                		// A stream cache survives only if the data limit holds and
		                		// isKeptCached approves the key; for example, once over the data
		                		// limit every stream-cached item is uncached, whatever the
		                		// preference says.
		                		if (!keepCached) {
		                			activity.cacheService.setCached(key, false);
		                			mustUpdate = true;
		                		}
		                	}

                			// State is checked for every key the cache service knows, whether or
                			// not it was stream-cached above.
                			final CacheState cacheState = cacheItem.getState();
                			
	                		// A QUEUED record is passed to requestCache only while under the copy
	                		// limit, for a cacheable item whose source is not local; otherwise it
	                		// stays QUEUED.
	                		if (withinCopyLimit && cacheState == CacheState.QUEUED) {
	                			if (item.isCacheable()) {
		                			if (!item.getSource().isLocal()) {
		                				activity.cacheService.requestCache(item.getKey(), false, false);
		                			}
	                			}
	                		}
                			else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!mightBePlaying || !mustBePlaying)) {
	            				// A PLAYING or STREAMING record is reset when this item is not the
	            				// one the service is playing from this playlist.
	            				activity.cacheService.setState(key, CacheState.STOPPED);
	            				mustUpdate = true;
	                		}                		
		                }
	
		                // Only the item the service is playing from this same playlist is stamped,
		                // and unlike the block above this does not require contains(key).
		                if (mightBePlaying && mustBePlaying) {
		                	if (activity.service.isPlaying()) {
			                    if (activity.service.isStreaming()) {
			                    	activity.cacheService.setState(key, CacheState.STREAMING);
			                    	mustUpdate = true;
			                    } else {
			                    	activity.cacheService.setState(key, CacheState.PLAYING);
			                    	mustUpdate = true;
			                    }
		                	} else {
		                		// A service that is neither playing nor paused leaves the record
		                		// as it was.
		                		if (activity.service.isPaused()) {
		                			activity.cacheService.setState(key, CacheState.PAUSED);
		                			mustUpdate = true;
		                		}
		                	}
		                }
	                }
	            }
	        }
	        else {
	        	// no playback service, so only the cache preferences are applied
	        	
	            final int itemCount = activity.playlist.size();

	            // Same stream-cache pruning as the branch above, with no state changes.
	            for (int i = 0; i < itemCount; i++) {
	                if (isCancelled()) {
	                    break;
	                }
	
	                final AudioItem item = activity.playlist.getItem(i);
	                
	                if (item != null) {
	
		                final String key = item.getKey();
		                
		                if (activity.cacheService.contains(key)) {
		                	final CacheItem cacheItem = activity.cacheService.get(key);
	
		                	if (cacheItem.isStreamCached()) {
		                		// update stream caches according to preferences
		                		final boolean keepCached = withinDataLimit && Audio96247.isKeptCached(activity, key);
	
		                		if (!keepCached) {
		                			activity.cacheService.setCached(key, false);
		                			mustUpdate = true;
		                		}
		                	}
		                }
	                }
	            }
	        }
        }

        // True makes onPostExecute refresh the list.
        return mustUpdate;
    }

    @Override
    protected final void onCancelled() {
    }


    @SuppressWarnings("deprecation")
	@Override
    protected final void onPostExecute(final Boolean mustUpdate) {

    	// A cancelled task never refreshes the list, even if it changed records before it stopped.
    	if (!isCancelled()) {
    		
    		if (mustUpdate) {
    		
	            // The adapter is cast to BaseAdapter; notifyDataSetChanged makes the list redraw
	            // with the updated cache states.
	            final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
	            
	            if (listAdapter != null) {
	                listAdapter.notifyDataSetChanged();
	            }
    		}
    	}
    }
}
