/*
 * Applies loaded track data for one item: removes dialog 3, passes the data to onTrackLoaded,
 * updates the views, marks and shows dialog 2, then shows the title for the item's key.
 */
package com.mivorio.dev450419.app527921;

final class TrackLoadRunnable252 implements Runnable {

	final Audio96252 activity;
	final AudioItem item;
	final LoadedTrack trackData;
	
	TrackLoadRunnable252(final Audio96252 a, final AudioItem i, final LoadedTrack td) {
		
		activity = a;
		item = i;
		trackData = td;
	}

	@Override
	public final void run() {
		
		activity.removeDialog(3);
		
		Audio96252.onTrackLoaded(activity, item, trackData);
		Audio96252.updateTrackViews(activity);

		activity.dialogShown = true;
		activity.showDialog(2);
		
		Audio96252.showTrackTitle(activity, item.getKey());
	}
}
