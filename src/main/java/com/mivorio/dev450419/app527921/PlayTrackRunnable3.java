/*
 * Applies loaded track info for the item and refreshes the display. It then shows dialog 2 with
 * dialogActive set, and only after that prepares the track from the item's URL.
 */
package com.mivorio.dev450419.app527921;

final class PlayTrackRunnable3 implements Runnable {
	private final PlayerActivity2 activity;
	private final AudioItem item;
	private final LoadedTrack info;

	PlayTrackRunnable3 (PlayerActivity2 activity, AudioItem item, LoadedTrack info) {
		this.activity = activity;
		this.item = item;
		this.info = info;
	}
	
	public final void run() {
		activity.removeDialog(3);
		PlayerActivity2.applyTrackInfo (activity, item, info);
		PlayerActivity2.refreshDisplay (activity);
		activity.dialogActive = true;
		activity.showDialog(2);
		PlayerActivity2.prepareTrack (activity, item.getUrl()); 
	}
}
