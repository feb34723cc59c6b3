/*
 * When the dialog is cancelled, calls cancel(true) on the activity's info task, resets and clears
 * the track info, and removes dialog 3. If no task exists, nothing happens.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener 
{
	final Audio96016 activity;
	
	LoadCancelListener(Audio96016 activity) { this.activity = activity; }
	
	@Override
	public final void onCancel(DialogInterface dialog) 
	{ 
		if (activity.infoTask != null)
		{
			activity.infoTask.cancel(true);
			activity.resetTrackInfoView();
			activity.clearTrackInfo();
			
			activity.removeDialog(3);
		}
	}
}
