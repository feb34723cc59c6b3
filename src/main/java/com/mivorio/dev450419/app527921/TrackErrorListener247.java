/*
 * Playback callback bound to one item: loaded metadata goes to the activity with that item, and
 * error codes -1 or -3 store the failing key in errorItemKey.
 */
package com.mivorio.dev450419.app527921;

final class TrackErrorListener247 implements PlaybackCallback {

	final Audio96247 activity;
	final AudioItem item;
	
	TrackErrorListener247(final Audio96247 a, final AudioItem i) {
		
		activity = a;
		item = i;
	}

	
	@Override
	public final void onTrackLoaded(final LoadedTrack metadata) {
		
		activity.onTrackMetadata(item, metadata);
	}
	
	
	@Override
	public final void onError(final String key, final int errorCode) {
		
		switch (errorCode) {
			case -3:
			case -1:
				activity.errorItemKey = key;
				break;

			// Any other code leaves errorItemKey unchanged.
			default:
				break;
		}
	}
}
