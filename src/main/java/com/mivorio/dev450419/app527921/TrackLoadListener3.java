/*
 * Passes a loaded track for its item to the activity. On failure it records the key as
 * lastErrorItem only for error codes -1 and -3; every other code is ignored.
 */
package com.mivorio.dev450419.app527921;

final class TrackLoadListener3 implements PlaybackCallback
{
	final Audio96016 activity;
	final AudioItem item;
	
	TrackLoadListener3(Audio96016 activity, AudioItem item) 
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackLoaded(LoadedTrack loaded) 
	{
		activity.storeLoadedTrack(item, loaded);
	}
	
	@Override
	public final void onError(String key, int errorCode)
	{
		switch (errorCode)
		{
			case -3:
			case -1:
			{
				activity.lastErrorItem = key;
				break;
			}
		}
	}
}
