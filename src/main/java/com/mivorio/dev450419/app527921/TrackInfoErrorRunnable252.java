/*
 * Removes dialog 3, then shows the unable_to_get_track_info string as a long toast, so the dialog
 * is gone before the message appears.
 */
package com.mivorio.dev450419.app527921;

import android.widget.Toast;

final class TrackInfoErrorRunnable252 implements Runnable {

	final Audio96252 activity;
	
	TrackInfoErrorRunnable252(final Audio96252 a) {
		
		activity = a;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
