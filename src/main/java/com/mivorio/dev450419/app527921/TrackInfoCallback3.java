/*
 * Receives fetched track info, closes dialog 3, fills the activity's track-info fields, then shows
 * dialog 2 with showingTrackInfo set.
 */
package com.mivorio.dev450419.app527921;

final class TrackInfoCallback3 implements TrackInfoCallback4 {

	final Audio96050 activity;
	final AudioItem item;

	TrackInfoCallback3(Audio96050 context, AudioItem itemParam) {
		activity = context;
		item = itemParam;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {

		activity.removeDialog(3);

		Audio96050.clearTrackInfo(activity);

		activity.trackInfoTitle = item.getTitle();

		// A null result blanks artist, album and year; the title and description always come from
		// the item.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		// The shoutcast field is always blank on this path.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio96050.resetTrackInfo(activity);
		activity.showingTrackInfo = true;

		Audio96050.resetLoadingState(activity);
		activity.showDialog(2);
	}
}
