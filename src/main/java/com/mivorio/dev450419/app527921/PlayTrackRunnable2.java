package com.mivorio.dev450419.app527921;

/**
 * Removes dialog 3, fills the track info and opens dialog 2, then records the item's URI as the
 * stream whose page was last fetched.
 */
final class PlayTrackRunnable2 implements Runnable {
	final Audio96050 activity;
	final AudioItem item;
	final LoadedTrack track;

	PlayTrackRunnable2(Audio96050 context, AudioItem item, LoadedTrack loadedTrack) {
		activity = context;
		this.item = item;
		track = loadedTrack;
	}

	public void run() {
		activity.removeDialog(3);
		Audio96050.showTrackInfo(activity, item, track);
		Audio96050.resetTrackInfo(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		final String tag = item.getUri();
		Audio96050.selectItem(activity, tag);
	}
}
