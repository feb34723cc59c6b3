/*
 * Mirrors the service position into the seek bar and time label on each run, and reposts itself
 * after 1000 ms only while the service is playing.
 */
package com.mivorio.dev450419.app527921;

final class ProgressUpdateRunnable5 implements Runnable {
	private final PlayerActivity2 activity;

	ProgressUpdateRunnable5 (PlayerActivity2 activity) {
		this.activity = activity;
	}
	
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar == null) {
				PlayerActivity2.resetPlayback();
			} else {
				int position = activity.audioService.getPosition();
				// For -1 the label reads 0:00 and setProgress still receives -1.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.showTime (PlayerActivity2.formatTime(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.showTime ("0:00");				
				}
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
				}
			}
		}
	}
}
