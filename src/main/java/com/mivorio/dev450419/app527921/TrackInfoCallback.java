/*
 * Receives fetched track info for one item and shows it. Artist, album and year come from the
 * info, or become empty strings when it is null. Title and description always come from the item,
 * and shoutcast is always blank.
 */
package com.mivorio.dev450419.app527921;

final class TrackInfoCallback implements TrackInfoCallback4 {
	final Audio94265 audio;
	final AudioItem item;
	
	TrackInfoCallback(Audio94265 audio94265, AudioItem audioItem) {
		audio=audio94265;
		item=audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
        /*
         * Remove the track loading dialog that launched us here.
         */
		audio.removeDialog(3);
		audio.releaseKeepScreenOn();
		
		/*
		 * Show the track info dialog with the newly acquired info.
		 */
		audio.trackInfoTitle = item.getTitle();
		if(info!=null) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast="";
		audio.trackInfoDescription = item.getDescription();
		audio.prepareTrackInfoView();
		// showingTrackInfo is set before dialog 2 is shown, and the dialog click and cancel
		// listeners clear it again.
		audio.showingTrackInfo = true;
		audio.scrollCurrentTrackPlaylist();
		audio.showDialog(2);
		
	}

}
