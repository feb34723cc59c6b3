/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked, whichever
 * button it is.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DialogClickListenerAlt implements DialogInterface.OnClickListener {
	final Audio94267 audio;
	DialogClickListenerAlt(Audio94267 audio94267) {
		audio=audio94267;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
		
	}
}
