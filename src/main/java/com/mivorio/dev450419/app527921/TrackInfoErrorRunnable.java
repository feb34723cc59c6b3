/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * activity as context.
 */
package com.mivorio.dev450419.app527921;

import android.content.Context;
import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	private final PlayerActivity2 activity;
	
	TrackInfoErrorRunnable (PlayerActivity2 activity) {
		this.activity = activity;
	}
	
	public final void run() {
		activity.removeDialog(3);
		Context c = activity;
		Toast.makeText(c, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
