package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that aligns each playlist item's cache entry with network state and with what
 * the audio service plays; the result tells onPostExecute whether to redraw.
 */
final class CacheSyncTaskCopy extends AsyncTask {

	Audio96050 activity;

	@Override
	protected final Object doInBackground(Object[] prms) {
		boolean result = false;
		// Without a playlist or cache service nothing is synced and false is returned.
		if (activity.playlist != null && activity.cacheService != null) {
			final boolean mobileOk = NetworkState.isAvailable();
			final boolean wifiOk = NetworkState.isWifi();

			// best way to tell what is playing is to ask AudioService
			if (activity.audioService != null) {
				final boolean serviceOnPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				// If the service is on another playlist, the empty item matches nothing, so no
				// item counts as current.
				final AudioItem currentItem = serviceOnPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

				final int itemCount = activity.playlist.size();

				// Checking isCancelled each pass lets a cancel stop between items.
				for (int index = 0; index < itemCount && !isCancelled(); index++) {

					final AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						final String path = item.getUri();
						final boolean isCurrentItem = item.isSameAs(currentItem);
						if (activity.cacheService.hasItem(path)) {
							// drop the cached copy unless it should be kept
							CacheItem ci = activity.cacheService.getItem(path);
							// A cached copy is kept only when a network is connected and
							// shouldKeepCached agrees.
							if (ci.isCached() && !(mobileOk && Audio96050.shouldKeepCached(activity, path))) {
								activity.cacheService.setFlag(path, false);
								result = true;
							}

							// check for queued items
							final CacheState s = ci.getState();
							// Queued items start caching only over wifi, and only if
							// downloadable and not local.
							if (wifiOk && s == CacheState.QUEUED) {
								if (item.isDownloadable()) {
									if (!item.getTrackType().isLocal())
										activity.cacheService.download(item.getUri(), false, false);
								}
							} else if (s == CacheState.PLAYING || s == CacheState.STREAMING) {
								// A playing or streaming mark on anything but the service's
								// current item is stale.
								if (!serviceOnPlaylist || !isCurrentItem) {
									activity.cacheService.setStatus(path, CacheState.STOPPED);
									result = true;
								}
							}
						}
						// Runs after the stale check so the current item ends with the service's
						// live state; neither playing nor paused leaves it as is.
						if (serviceOnPlaylist && isCurrentItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(path, CacheState.STREAMING);
									result = true;
								} else {
									activity.cacheService.setStatus(path, CacheState.PLAYING);
									result = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(path, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
			} else {
				// nothing is playing, so only drop cached copies that should not be kept
				final int itemCount = activity.playlist.size();

				for (int i = 0; i < itemCount && !isCancelled(); i++) {
					final AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						final String path = item.getUri();
						// Short-circuit order calls getItem only after hasItem is true.
						if (activity.cacheService.hasItem(path) && activity.cacheService.getItem(path).isCached() && !(mobileOk && Audio96050.shouldKeepCached(activity, path))) {
							activity.cacheService.setFlag(path, false);
							result = true;
						}
					}
				}
			}
		}

		return new Boolean(result);
	}

	@Override
	protected final void onCancelled() {
		// not interested
	}

	@Override
	protected final void onPostExecute(Object o) {

		Boolean refresh = (Boolean) o;
		// doInBackground always returns a non-null Boolean; nothing is redrawn on cancel or when
		// nothing changed.
		if (isCancelled() || !refresh.booleanValue())
			return;
		// play list may have changed whilst syncing, so use the current adapter
		BaseAdapter ba = (BaseAdapter) activity.getListAdapter();
		if (ba != null)
			ba.notifyDataSetChanged();
	}

}
