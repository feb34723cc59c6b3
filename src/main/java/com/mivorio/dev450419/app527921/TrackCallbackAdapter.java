/*
 * Receives playback callbacks for one AudioItem on behalf of a PlayerActivity2. Loaded track info
 * goes to onTrackInfoLoaded together with that item.
 */
package com.mivorio.dev450419.app527921;

import android.media.AudioManager;

final class TrackCallbackAdapter implements PlaybackCallback {
	private final PlayerActivity2 activity;
	private final AudioItem item;

	TrackCallbackAdapter (PlayerActivity2 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackLoaded(LoadedTrack info) {
		PlayerActivity2.onTrackInfoLoaded (activity, item, info);
	}

	@Override
	public final void onError(String url, int reason) {
		// Only the two audio focus loss codes record the URL in errorFileName; every other reason
		// is ignored.
		switch (reason) {
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
		case AudioManager.AUDIOFOCUS_LOSS:
			activity.errorFileName = url;
			break;

		default:
			break;
		}
	}
}
