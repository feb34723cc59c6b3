/*
 * Shows the track info dialog using only what the AudioItem holds. It removes dialog 3, clears and
 * prepares the info, sets the title and path with artist, album, year and genre empty, refreshes
 * the display, and sets dialogActive before showing dialog 2.
 */
package com.mivorio.dev450419.app527921;

final class PlayTrackDelayedRunnable implements Runnable {
	private final PlayerActivity2 activity;
	private final AudioItem item;

	PlayTrackDelayedRunnable (PlayerActivity2 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	public final void run() {
		activity.removeDialog(3);
		// clear the info so if something fails we don't get bad data
		PlayerActivity2.clearTrackInfo (activity);
		PlayerActivity2.prepareDialog (activity);
		
		activity.trackTitle = item.getTitle();
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackGenre = "";
		
		activity.trackPath = item.getPath();						
		PlayerActivity2.refreshDisplay (activity);
		activity.dialogActive = true;
		activity.showDialog(2);
	}
}
