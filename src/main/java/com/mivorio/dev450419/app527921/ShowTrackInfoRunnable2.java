/*
 * Replaces dialog 3 with track-info dialog 2. It fills only the title and description from the
 * item and blanks artist, album, year and shoutcast.
 */
package com.mivorio.dev450419.app527921;

final class ShowTrackInfoRunnable2 implements Runnable {
	final Audio96050 activity;
	final AudioItem item;

	ShowTrackInfoRunnable2(Audio96050 context, AudioItem itemParam) {
		activity = context;
		item = itemParam;
	}

	public void run() {
		activity.removeDialog(3);

		Audio96050.clearTrackInfo(activity);

		// Clearing and resetting happen before the fields are set, so stale values from an earlier
		// track are not shown.
		Audio96050.resetLoadingState(activity);

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		Audio96050.resetTrackInfo(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
