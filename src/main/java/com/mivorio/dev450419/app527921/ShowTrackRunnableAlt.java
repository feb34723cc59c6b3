/*
 * Removes dialog 3, releases keep-screen-on and scrolls the playlist. It then takes the title and
 * description from the item and blanks artist, album, year and shoutcast. Finally it sets
 * showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev450419.app527921;

/**
 * Shows the track info dialog.
 *
 */
final class ShowTrackRunnableAlt implements Runnable {
	final Audio94267 audio;
	final AudioItem item;
	
	ShowTrackRunnableAlt(Audio94267 audio94267, AudioItem audioItem) {
		audio=audio94267;
		item=audioItem;
	}

	@Override
	public final void run() {
	    audio.removeDialog(3);
	    audio.releaseKeepScreenOn();
	    audio.scrollCurrentTrackPlaylist();
	    
	    audio.trackInfoTitle = item.getTitle();
	    audio.trackInfoArtist = "";
	    audio.trackInfoAlbum = "";
	    audio.trackInfoYear = "";
	    audio.trackInfoShoutcast="";
	    audio.trackInfoDescription = item.getDescription();
	    audio.prepareTrackInfoView();
	    audio.showingTrackInfo = true;
	    audio.showDialog(2);
	}
}
