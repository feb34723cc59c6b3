/*
 * Cancelling the dialog cancels activity.cacheSyncTask, allowing interruption, then resets track
 * info and display and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class TaskCancelListener252 implements DialogInterface.OnCancelListener {

	final Audio96252 activity;
	
	TaskCancelListener252(final Audio96252 a) {
		
		activity = a;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		
		if (activity.cacheSyncTask != null) {
			activity.cacheSyncTask.cancel(true);
			
			Audio96252.resetTrackInfo(activity);
			Audio96252.resetTrackDisplay(activity);
			activity.removeDialog(3);
		}
	}
}
