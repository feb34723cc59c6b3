/*
 * Sets the seek bar and time label from the service position. While playing, it reposts
 * activity.progressUpdater after 1000 ms, so updates repeat once a second until playback stops.
 */
package com.mivorio.dev450419.app527921;

final class ProgressUpdateRunnable3 implements Runnable {

	final Audio96050 activity;

	ProgressUpdateRunnable3(Audio96050 context) {
		activity = context;
	}

	public void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				final int position = activity.audioService.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio96050.formatTime(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);
			} else {
				// Without a seek bar, only the controls are refreshed.
				Audio96050.refreshControls();
			}
		}
	}
}
