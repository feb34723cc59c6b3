/*
 * Cancels the activity's loadTask, interrupting it if it is running, then resets the dialog and
 * track info and removes dialog 3; with no loadTask it does nothing.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2 implements DialogInterface.OnCancelListener {
	private final PlayerActivity2 activity;
	
	CancelTaskOnCancelListener2 (PlayerActivity2 activity) {
		this.activity = activity;
	}
	
	public final void onCancel(DialogInterface dialog) {
		// stop the running task when the progress dialog is cancelled
		if (activity.loadTask != null) {
			activity.loadTask.cancel(true);
			PlayerActivity2.prepareDialog(activity);
			PlayerActivity2.clearTrackInfo (activity);
			activity.removeDialog(3);
		}
	}
}
