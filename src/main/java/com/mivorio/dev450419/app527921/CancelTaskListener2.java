/*
 * When the user cancels dialog 3, this interrupts the running info task and resets loading and
 * track-info state, then removes the dialog. With no task, it does nothing.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {

	final Audio96050 activity;

	CancelTaskListener2(Audio96050 context) {
		activity = context;
	}

	public void onCancel(DialogInterface dialog) {
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			Audio96050.resetLoadingState(activity);
			Audio96050.clearTrackInfo(activity);
			activity.removeDialog(3);
		}
	}
}
