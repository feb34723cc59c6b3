/*
 * Removes dialog 3, passes the item and loaded track to access$3200, calls access$4600, sets
 * showingTrackInfo and shows dialog 2, then passes the item's path to access$4100.
 */
package com.mivorio.dev450419.app527921;

/**
 * Shows the track info dialog.
 *
 */
final class ShowTrackWithInfoRunnableAlt implements Runnable {
	final Audio95229 audio;
	final AudioItem item;
	final LoadedTrack track;

	ShowTrackWithInfoRunnableAlt(Audio95229 audio95229, AudioItem audioItem, LoadedTrack loadedTrack) {
		audio = audio95229;
		item = audioItem;
		track = loadedTrack;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
	    Audio95229.access$3200(audio, item,track);
		Audio95229.access$4600(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio95229.access$4100(audio, item.getPath());
	}
}
