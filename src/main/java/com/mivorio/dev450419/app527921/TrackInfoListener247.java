/*
 * Takes track info for one item, removes dialog 3 and fills the activity's track fields before
 * showing dialog 2. Title and path come from the item, and album, artist and genre come from the
 * info.
 */
package com.mivorio.dev450419.app527921;

final class TrackInfoListener247 implements TrackInfoCallback4 {

	final Audio96247 activity;
	final AudioItem item;
	
	TrackInfoListener247(final Audio96247 a, final AudioItem i) {
		
		activity = a;
		item = i;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		
		activity.removeDialog(3);
		
		Audio96247.resetTrackDisplay(activity);

		activity.itemTitle = item.getTitle();
		
		if (info != null) {
			activity.trackAlbum = info.getAlbum();
			activity.trackArtist = info.getArtist();
			activity.trackGenre = info.getGenre();
		}
		else {
			activity.trackAlbum = "";
			activity.trackArtist = "";
			activity.trackGenre = "";
		}
		
		activity.trackExtra = "";
		
		activity.itemPath = item.getPath();
		
		activity.updateTrackViews();
		
		// dialogShown is set before showDialog(2), and resetTrackInfo runs only after the fields
		// reach the views.
		activity.dialogShown = true;
		Audio96247.resetTrackInfo(activity);
		activity.showDialog(2);
	}
}
