/*
 * Shows dialog 2 for one item using only its title and path. Dialog 3 is removed and both resets
 * run first, then album, artist, genre and extra are blanked so no earlier values show.
 */
package com.mivorio.dev450419.app527921;

final class TrackInfoRunnable247 implements Runnable {

	final Audio96247 activity;
	final AudioItem item;
	
	TrackInfoRunnable247(final Audio96247 a, final AudioItem i) {
		
		activity = a;
		item = i;
	}

	@Override
	public final void run() {
		
		activity.removeDialog(3);
		
		Audio96247.resetTrackDisplay(activity);
		Audio96247.resetTrackInfo(activity);

		activity.itemTitle = item.getTitle();
		activity.trackAlbum = "";
		activity.trackArtist = "";
		activity.trackGenre = "";
		activity.trackExtra = "";
		
		activity.itemPath = item.getPath();
		
		activity.updateTrackViews();
		
		activity.dialogShown = true;
		activity.showDialog(2);	
	}
}
