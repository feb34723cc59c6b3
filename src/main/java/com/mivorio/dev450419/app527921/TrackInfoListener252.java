/*
 * Takes track info for one item, removes dialog 3 and fills the activity's track fields before
 * showing dialog 2. Title and path come from the item, and album, artist and genre come from the
 * info.
 */
package com.mivorio.dev450419.app527921;

final class TrackInfoListener252 implements TrackInfoCallback4 {

	final Audio96252 activity;
	final AudioItem item;
	
	TrackInfoListener252(final Audio96252 a, final AudioItem i) {
		
		activity = a;
		item = i;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		
		activity.removeDialog(3);
		
		Audio96252.resetTrackDisplay(activity);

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
		
		Audio96252.updateTrackViews(activity);
		
		// dialogShown is set before showDialog(2), and resetTrackInfo runs only after the fields
		// reach the views.
		activity.dialogShown = true;
		Audio96252.resetTrackInfo(activity);
		activity.showDialog(2);
	}
}
