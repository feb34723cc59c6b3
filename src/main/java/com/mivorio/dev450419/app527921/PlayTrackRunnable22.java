/*
 * Removes dialog 3, applies the loaded info for the item, refreshes the display and shows dialog 2
 * with dialogActive set. It then starts preparing the track from the item's URL, after the dialog
 * is up.
 */
package com.mivorio.dev450419.app527921;

final class PlayTrackRunnable22 implements Runnable {
	private final PlayerActivity3 activity;
	private final AudioItem item;
	private final LoadedTrack info;

	PlayTrackRunnable22 (PlayerActivity3 activity, AudioItem item, LoadedTrack info) {
		this.activity = activity;
		this.item = item;
		this.info = info;
	}
	
	public final void run() {
		activity.removeDialog(3);
		PlayerActivity3.applyTrackInfo (activity, item, info);
		PlayerActivity3.refreshDisplay (activity);
		activity.dialogActive = true;
		activity.showDialog(2);
		PlayerActivity3.prepareTrack (activity, item.getUrl()); 
	}
}
