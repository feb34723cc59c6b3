/*
 * Forwards a loaded track and its item to the activity's showTrack. On error it stores the failing
 * URL in lastMetadataHtml only for ids -3 and -1 and ignores every other id.
 */
package com.mivorio.dev450419.app527921;

final class TrackLoadListenerAlt implements PlaybackCallback {
	final Audio94267 audio;
	final AudioItem item;
	
	TrackLoadListenerAlt(Audio94267 audio94267, AudioItem audioItem) {
		audio=audio94267;
		item=audioItem;
	}

	@Override
	public void onTrackLoaded(LoadedTrack track) {
		audio.showTrack(item,track);
		
	}

	@Override
	public void onError(String url, int id) {
		switch (id) {
		case -3:
		case -1: {
			// Remember the URL that failed.
			audio.lastMetadataHtml = url;
			break;
		}
		default:
			break;
		}
		
	}

}
