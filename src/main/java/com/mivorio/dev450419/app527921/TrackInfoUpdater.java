/*
 * Shows dialog 2 with only the item's title and URL filled in and every other info field emptied,
 * after removing dialog 3. It needs no loaded info.
 */
package com.mivorio.dev450419.app527921;

final class TrackInfoUpdater implements Runnable
{
	final Audio96016 activity;
	final AudioItem item;
	
	TrackInfoUpdater(Audio96016 activity, AudioItem item) 
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() 
	{ 
		activity.removeDialog(3);
		
		activity.clearTrackInfo();
		activity.resetTrackInfoView();
		
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();
		
		// The refresh comes after every field is assigned, so the dialog reads the new values.
		activity.refreshInfoDialog();
		activity.showingTrackInfo = true;
		activity.showDialog(2);	
	}
}
