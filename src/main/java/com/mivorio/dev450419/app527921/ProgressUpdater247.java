/*
 * Updates the seek bar and elapsed-time text from the service's position, and posts
 * activity.progressRunnable again after 1000 ms while playing; without a seek bar it refreshes the
 * playback view instead.
 */
package com.mivorio.dev450419.app527921;

final class ProgressUpdater247 implements Runnable {

	final Audio96247 activity;

	ProgressUpdater247(final Audio96247 a) {
		
		activity = a;
	}
	
	
	@Override
	public final void run() {
		
		if (activity.service != null) {
		
			if (activity.seekBar != null) {
	
				final int progress = activity.service.getCurrentPosition();
				
				// A position of -1 is treated as no position, and the text shows 0:00.
				if (progress != -1) {
					activity.seekBar.setProgress(progress);
					activity.setTimeText(Audio96247.formatTime(progress));
				}
				else {
					activity.seekBar.setProgress(progress);
					activity.setTimeText("0:00");
				}
	
				// keep updating once a second while playing
				if (activity.service.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressRunnable, 1000);
				}
			}
			else {
				Audio96247.refreshPlaybackView();
			}
		}
	}
}
