/*
 * Shows dialog 2 for one item using only its title and path. Dialog 3 is removed and both resets
 * run first, then album, artist, genre and extra are blanked so no earlier values show.
 */
package com.mivorio.dev450419.app527921;

final class TrackInfoRunnable252 implements Runnable {

	final Audio96252 activity;
	final AudioItem item;
	
	TrackInfoRunnable252(final Audio96252 a, final AudioItem i) {
		
		activity = a;
		item = i;
	}

	@Override
	public final void run() {
		
		activity.removeDialog(3);
		
		Audio96252.resetTrackDisplay(activity);
		Audio96252.resetTrackInfo(activity);

		activity.itemTitle = item.getTitle();
		activity.trackAlbum = "";
		activity.trackArtist = "";
		activity.trackGenre = "";
		activity.trackExtra = "";
		
		activity.itemPath = item.getPath();
		
		Audio96252.updateTrackViews(activity);
		
		activity.dialogShown = true;
		activity.showDialog(2);	
	}
}
