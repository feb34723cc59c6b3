/*
 * Clears showingTrackInfo when the dialog is cancelled, so the flag no longer reports it shown.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

	final Audio96050 activity;

	DialogCancelListener2(Audio96050 context) {
		activity = context;
	}

	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
