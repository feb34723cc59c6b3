/*
 * Clears dialogActive when any dialog button is clicked; the value of which is ignored.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
	private final PlayerActivity2 activity;
	
	DismissClickListener2 (PlayerActivity2 activity) {
		this.activity = activity;
	}
	
	public final void onClick (DialogInterface dialog, int which) {
		activity.dialogActive = false;
	}
}
