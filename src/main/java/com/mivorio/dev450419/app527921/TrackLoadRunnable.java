/*
 * Removes dialog 3, applies the loaded result to the activity for its item, then refreshes and
 * shows dialog 2. It finishes by starting a prefetch keyed by the item's key.
 */
package com.mivorio.dev450419.app527921;

final class TrackLoadRunnable implements Runnable
{
	final Audio96016 activity;		
	final AudioItem item;
	final LoadedTrack result;
	
	TrackLoadRunnable(Audio96016 activity, AudioItem item, LoadedTrack result) 
	{ 
		this.activity = activity; 
		this.item = item;
		this.result = result;
	}
	
	@Override
	public final void run() 
	{
		activity.removeDialog(3);
		activity.applyLoadedTrack(item, result);
		// The refresh follows applyLoadedTrack so the dialog shows the data just applied.
		activity.refreshInfoDialog();
		
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		activity.startPrefetch(item.getKey());
	}
}
