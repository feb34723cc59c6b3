/*
 * Clears showingTrackInfo when any dialog button is clicked; which button (the which argument) is
 * ignored.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {

	final Audio96050 activity;

	DialogClickListener3(Audio96050 context) {
		activity = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
