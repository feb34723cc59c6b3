/*
 * Removes dialog 3, passes the item and loaded track to access$3200, prepares the info view, sets
 * showingTrackInfo and shows dialog 2, then passes the item's path to access$4100.
 */
package com.mivorio.dev450419.app527921;

/**
 * Shows the track info dialog.
 *
 */
final class ShowTrackWithInfoRunnable implements Runnable {
	final Audio94267 audio;
	final AudioItem item;
	final LoadedTrack track;

	ShowTrackWithInfoRunnable(Audio94267 audio94267, AudioItem audioItem, LoadedTrack loadedTrack) {
		audio = audio94267;
		item = audioItem;
		track = loadedTrack;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
	    Audio94267.access$3200(audio, item,track);
		audio.prepareTrackInfoView();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio94267.access$4100(audio, item.getPath());
	}
}
