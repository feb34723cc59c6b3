/*
 * Reconciles the activity's playlist with its cache service in the background and refreshes the
 * list when anything changed. doInBackground visits each playlist item. It clears the cached flag
 * unless caching is available and isCached accepts the path, and sends QUEUED items to download
 * when the isWifi check passes. It also stops PLAYING or STREAMING entries that are not the
 * player's current track and stamps the current track's live state. Without a player service only
 * the flag clearing runs. The boolean result feeds onPostExecute, which calls notifyDataSetChanged
 * only when it is true.
 */
package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask<Object,Object,Object>{
	Audio94265 audio;

	@Override
	protected Object doInBackground(Object[] params) {
		boolean changed;

		if (audio.playlist!=null && audio.cacheService!=null) {
			boolean isCachingEnabled=NetworkState.isAvailable();
			boolean isStreamingEnabled=NetworkState.isWifi();

			if (audio.playerService != null) {
				// A different player playlist swaps in AudioItem.empty() as the current item, and
				// the stop and stamp branches also test samePlaylist, so no item of this list
				// counts as current.
				boolean samePlaylist = audio.playlist.isSamePlaylist(audio.playerService.getPlaylist());
				AudioItem currentItem;
				if(samePlaylist) currentItem=audio.playerService.getCurrentItem();
				else currentItem=AudioItem.empty();

				changed = false;
				int max = audio.playlist.size();
				// isCancelled is checked for each item, so a cancel ends the walk early and
				// onPostExecute then drops the result.
				for (int i = 0; i < max && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					if (item == null)
						continue;

					String realPath = item.getUri();
					boolean isCurrent = item.isSameAs(currentItem);

					if(audio.cacheService.hasItem(realPath)) {
						CacheItem cacheItem = audio.cacheService.getItem(realPath);
						// Drop cached entries that are not to be kept.
						if(cacheItem.isCached() && !(isCachingEnabled && audio.isCached(realPath))) {
							audio.cacheService.setFlag(realPath, false);
							changed=true;
						}

						CacheState cacheState=cacheItem.getState();
						if(isStreamingEnabled
								&& cacheState==CacheState.QUEUED) {
							// Queued items go to the cache service only when downloadable and not
							// local; this does not set changed.
							if(item.isDownloadable() && !item.getTrackType().isLocal()) {
								audio.cacheService.download(item.getUri(), false, false);
							}
						} else {
							// Example: an item left STREAMING after the player moved to another
							// track becomes STOPPED and sets changed.
							if((cacheState==CacheState.PLAYING
									|| cacheState==CacheState.STREAMING)
									&& (!samePlaylist || !isCurrent)) {
								audio.cacheService.setStatus(realPath, CacheState.STOPPED);
								changed = true;
							}
						}
					}

					if(samePlaylist && isCurrent) { // Mark the state of the current track item.
						// A current item that is neither playing nor paused keeps its state and
						// leaves changed untouched.
						if(audio.playerService.isPlaying()){
							if(audio.playerService.isStreaming()) {
								audio.cacheService.setStatus(realPath,CacheState.STREAMING);
							} else
								audio.cacheService.setStatus(realPath,CacheState.PLAYING);
							changed = true;
						}
						else
							if(audio.playerService.isPaused()){
								audio.cacheService.setStatus(realPath,CacheState.PAUSED);
								changed = true;
							}
					}
				}
			} else {
				changed = false;

				int max = audio.playlist.size();
				for (int i = 0; i < max && !isCancelled(); i++) {
					// For each playlist item:
					AudioItem item = audio.playlist.getItem(i);
					if (item == null)
						continue;

					String realPath = item.getUri();
					if(audio.cacheService.hasItem(realPath)
							&& audio.cacheService.getItem(realPath).isCached()
							&& !(isCachingEnabled && audio.isCached(realPath))) {
						audio.cacheService.setFlag(realPath, false);
						changed=true;
					}
				}
			}
		} else {
			if (audio.playlist != null) {
				AudioCacheService service = audio.cacheService;
			}
			changed = false;
		}
		return new Boolean(changed);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(final Object result) {
		if(isCancelled()) return;
		if(((Boolean)result).booleanValue()) {
			BaseAdapter lAdapter = (BaseAdapter)audio.getListAdapter();

			if(lAdapter!=null) lAdapter.notifyDataSetChanged();
		}
	}

}
