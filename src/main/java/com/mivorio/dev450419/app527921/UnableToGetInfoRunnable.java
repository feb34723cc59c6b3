/*
 * Closes dialog 3 and shows a long toast reporting that the track info could not be fetched.
 */
package com.mivorio.dev450419.app527921;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {

	final Audio96050 activity;

	UnableToGetInfoRunnable(Audio96050 context){
		activity = context;
	}

	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
