package com.mivorio.dev450419.app527921;

/**
 * Hands the loaded track for this item back to its activity for display.
 */
final class TrackLoadListener2 implements PlaybackCallback {
	final Audio94265 audio;
	final AudioItem item;
	
	TrackLoadListener2(Audio94265 audio94265, AudioItem audioItem) {
		audio=audio94265;
		item=audioItem;
	}

	@Override
	public void onTrackLoaded(LoadedTrack track) {
		audio.showTrack(item,track);
		
	}

	@Override
	public void onError(String url, int id) {
		switch (id) {
		// Only these two errors record the failed URL; other ids are ignored.
		case HtmlLoader.ERROR_NO_STATUS:
		case HtmlLoader.ERROR_NO_PAGE: {
			// Remember the URL that failed.
			audio.lastMetadataHtml = url;
			break;
		}
		default:
			break;
		}
	
	}

}
