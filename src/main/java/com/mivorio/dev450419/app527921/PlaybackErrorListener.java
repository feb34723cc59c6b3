package com.mivorio.dev450419.app527921;

/**
 * Callback for one item's load; a loaded track is shown against that item.
 */
final class PlaybackErrorListener implements PlaybackCallback {

	final Audio96050 activity;
	final AudioItem item;

	PlaybackErrorListener(Audio96050 context, AudioItem currentItem) {
		activity = context;
		item = currentItem;
	}

	@Override
	public void onTrackLoaded(LoadedTrack track) {
		Audio96050.showLoadedTrack(activity, item, track);
	}

	@Override
	public void onError(final String html, int errorType) {
		// Only these two errors keep the html in lastHtml; other types are ignored.
		switch (errorType) {
			case HtmlLoader.ERROR_NO_STATUS:
			case HtmlLoader.ERROR_NO_PAGE:
				activity.lastHtml = html;
				break;

			default:
		}
	}

}
