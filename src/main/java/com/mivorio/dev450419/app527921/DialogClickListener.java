/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked, whichever
 * button it is.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final Audio94265 audio;
	DialogClickListener(Audio94265 audio94265) {
		audio=audio94265;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
		
	}
}
