/*
 * Clears the activity's dialogActive flag when the dialog is cancelled rather than answered by a
 * button.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener {
	private final PlayerActivity2 activity;
	
	DismissCancelListener3 (PlayerActivity2 activity) {
		this.activity = activity;
	}
	
	public final void onCancel (DialogInterface dialog) {
		activity.dialogActive = false;
	}
}
