/*
 * Receives loaded info for one item and shows it. It removes dialog 3 and clears the old info,
 * then takes the title and URL from the item and the artist, album and year from the info. Finally
 * it refreshes and shows dialog 2 with showingTrackInfo set.
 */
package com.mivorio.dev450419.app527921;

final class TrackInfoListener implements TrackInfoCallback4
{
	final Audio96016 activity;
	final AudioItem item;
	
	TrackInfoListener(Audio96016 activity, AudioItem item) 
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(TrackInfo info) 
	{ 
		activity.removeDialog(3);
		
		activity.clearTrackInfo();
		activity.trackInfoTitle = item.getTitle();
		
		// A null info still shows the dialog, with empty artist, album and year rather than values
		// left over from before.
		if (info != null)
		{
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// The shoutcast field is always emptied on this path.
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();

		activity.refreshInfoDialog();
		activity.showingTrackInfo = true;
		
		activity.resetTrackInfoView();
		activity.showDialog(2);
	}
}
