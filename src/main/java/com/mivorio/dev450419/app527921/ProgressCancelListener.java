/*
 * Clears the activity's showingTrackInfo flag when its dialog is cancelled rather than closed by a
 * button.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Audio94265 audio;
	ProgressCancelListener(Audio94265 audio94265) {
		audio=audio94265;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
		
	}
}
