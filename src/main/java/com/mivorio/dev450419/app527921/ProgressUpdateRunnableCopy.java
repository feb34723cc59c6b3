/*
 * Sets an Audio96053 activity's seek bar and time label from the service position. While playing,
 * it reposts progressUpdater after 1000 ms, so updates repeat each second.
 */
package com.mivorio.dev450419.app527921;

final class ProgressUpdateRunnableCopy implements Runnable {

	final Audio96053 activity;

	ProgressUpdateRunnableCopy(Audio96053 context) {
		activity = context;
	}

	public void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				final int position = activity.audioService.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio96053.formatTime(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);
			} else {
				// Without a seek bar, only the controls are refreshed.
				Audio96053.refreshControls();
			}
		}
	}
}
