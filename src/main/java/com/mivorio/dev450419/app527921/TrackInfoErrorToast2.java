/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev450419.app527921;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable 
{
	final Audio96016 activity;
	
	TrackInfoErrorToast2(Audio96016 activity) { this.activity = activity; }

	@Override
	public final void run() 
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
