package com.mivorio.dev450419.app527921;

final class TrackLoadCallback implements TrackInfoCallback4 {
	private final PlayerActivity2 activity;
	private final AudioItem item;
	
	TrackLoadCallback (PlayerActivity2 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onResult(TrackInfo result) {
		activity.removeDialog(3);
		// clear the info so if something fails we don't get bad data
		PlayerActivity2.clearTrackInfo (activity);
		// we should always have the title
		activity.trackTitle = item.getTitle();
		if (result == null) {
			// clear the values
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
		} else {
			activity.trackArtist = result.getArtist();
			activity.trackAlbum = result.getAlbum();
			activity.trackYear = result.getYear();
		}
		// Genre is always blank, whatever the result holds.
		activity.trackGenre = "";
		activity.trackPath = item.getPath();
		// update the info dialog
		PlayerActivity2.refreshDisplay(activity);
		// dialogActive is set before dialog 2 is shown.
		activity.dialogActive = true;
		PlayerActivity2.prepareDialog (activity);
		activity.showDialog(2);
	}
}
