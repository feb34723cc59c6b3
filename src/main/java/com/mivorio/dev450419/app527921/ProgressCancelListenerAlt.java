/*
 * Clears the activity's showingTrackInfo flag when its dialog is cancelled rather than closed by a
 * button.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class ProgressCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Audio94267 audio;
	ProgressCancelListenerAlt(Audio94267 audio94267) {
		audio=audio94267;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
		
	}
}
