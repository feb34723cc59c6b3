package com.mivorio.dev450419.app527921;

import android.widget.Toast;

/**
 * Generate a toast message for track info load failures.
 */

final class TrackInfoErrorToastAlt implements Runnable {
	final Audio94267 audio;
	
	TrackInfoErrorToastAlt(Audio94267 audio94267) {
		audio=audio94267;
	}

	@Override
	public final void run() {
	    // Only dialog 3 is dismissed; no track info fields or flags change here.
	    audio.removeDialog(3);
		Toast.makeText(audio,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
		
	}
}
