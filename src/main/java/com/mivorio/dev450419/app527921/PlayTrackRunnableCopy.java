/*
 * Swaps dialog 3 for dialog 2, filled from the item and the loaded track, and marks track info as
 * showing. It then passes the item's path to selectItem.
 */
package com.mivorio.dev450419.app527921;

final class PlayTrackRunnableCopy implements Runnable {
	final Audio96053 activity;
	final AudioItem item;
	final LoadedTrack track;

	PlayTrackRunnableCopy(Audio96053 context, AudioItem item, LoadedTrack loadedTrack) {
		activity = context;
		this.item = item;
		track = loadedTrack;
	}

	public void run() {
		activity.removeDialog(3);
		Audio96053.showTrackInfo(activity, item, track);
		Audio96053.resetTrackInfo(activity);
		activity.showingTrackInfo = true;
		// showingTrackInfo is set before showDialog, so it is already true when the dialog
		// appears.
		activity.showDialog(2);
		final String tag = item.getPath();
		Audio96053.selectItem(activity, tag);
	}
}
