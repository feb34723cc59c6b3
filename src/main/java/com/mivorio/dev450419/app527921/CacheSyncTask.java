/*
 * Reconciles each playlist item's cache entry with network and playback state on a background
 * thread, then refreshes the list adapter if any entry changed. Cached copies are dropped unless
 * they may be kept. When audioService is present, the task also starts queued caching over wifi,
 * stops stale playing entries, and marks the service's current item PLAYING, STREAMING or PAUSED.
 */
package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

	/**
	 * Must be set before execute, since doInBackground dereferences it without a null check.
	 */
	Audio96040 activity;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean result = false;
		if (activity.playlist != null && activity.cacheService != null) {
			final boolean mobileOk = NetworkStatus.isMobileOk();
			final boolean wifiOk = NetworkStatus.isWifiOk();

			// best way to tell what is playing is to ask AudioService
			if (activity.audioService != null) {
				final boolean serviceOnPlaylist = activity.playlist.isSame(activity.audioService.getPlaylist());
				// When the service is on another playlist, entries are compared against
				// AudioItem.empty() instead of a real current item.
				final AudioItem currentItem = serviceOnPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

				final int itemCount = activity.playlist.size();

				// Checking isCancelled on each pass lets cancel() stop the loop early, and the
				// result then covers only the items already processed.
				for (int index = 0; index < itemCount && !isCancelled(); index++) {

					final AudioItem item = activity.playlist.get(index);
					if (item != null) {
						final String path = item.getPath();
						final boolean isCurrentItem = item.isSame(currentItem);
						if (activity.cacheService.contains(path)) {
							// drop the cached copy unless it should be kept
							CacheItem ci = activity.cacheService.get(path);
							// A cached copy is kept only when mobileOk is true and
							// shouldKeepCached agrees; for example, mobileOk false drops every
							// cached copy.
							if (ci.isCached() && !(mobileOk && Audio96040.shouldKeepCached(activity, path))) {
								activity.cacheService.setCached(path, false);
								result = true;
							}

							// check for queued items
							final CacheState s = ci.getState();
							// Queued entries start caching only over wifi, and only when the item
							// is cacheable and its cache info is not complete.
							if (wifiOk && s == CacheState.QUEUED) {
								if (item.isCacheable()) {
									if (!item.getCacheInfo().isComplete())
										activity.cacheService.startCaching(item.getPath(), false, false);
								}
							} else if (s == CacheState.PLAYING || s == CacheState.STREAMING) {
								// An entry still PLAYING or STREAMING is set to STOPPED unless it
								// is the service's current item on this playlist.
								if (!serviceOnPlaylist || !isCurrentItem) {
									activity.cacheService.setState(path, CacheState.STOPPED);
									result = true;
								}
							}
						}
						// The current item's state is then taken from the service: streaming
						// playback gives STREAMING, other playback PLAYING, paused PAUSED; any
						// other service state leaves the entry as set above.
						if (serviceOnPlaylist && isCurrentItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setState(path, CacheState.STREAMING);
									result = true;
								} else {
									activity.cacheService.setState(path, CacheState.PLAYING);
									result = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setState(path, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
			} else {
				// nothing is playing, so only drop cached copies that should not be kept
				final int itemCount = activity.playlist.size();

				for (int i = 0; i < itemCount && !isCancelled(); i++) {
					final AudioItem item = activity.playlist.get(i);
					if (item != null) {
						final String path = item.getPath();
						if (activity.cacheService.contains(path) && activity.cacheService.get(path).isCached() && !(mobileOk && Audio96040.shouldKeepCached(activity, path))) {
							activity.cacheService.setCached(path, false);
							result = true;
						}
					}
				}
			}
		}

		// This Boolean tells onPostExecute whether any entry changed.
		return new Boolean(result);
	}

	@Override
	protected final void onCancelled() {
		// not interested
	}

	@Override
	protected final void onPostExecute(Object o) {

		final Boolean refresh = (Boolean) o;
		// Unboxing is safe here because doInBackground always returns a non-null Boolean.
		if (!isCancelled() && refresh) {
			// play list may have changed whilst syncing, so use the current adapter
			final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

}
