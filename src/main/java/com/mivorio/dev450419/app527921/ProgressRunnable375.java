/*
 * Updates the seek bar and the time text from the audio service's position, and schedules
 * progressUpdater again after 1000 ms while the service is playing.
 */
package com.mivorio.dev450419.app527921;

final class ProgressRunnable375 implements Runnable {

    final Audio95375 activity;

    ProgressRunnable375(Audio95375 a)
    {
        activity = a;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int progress = activity.audioService.getPosition();
                // A position of -1 is still written to the bar, but the text shows 0:00 instead of
                // a formatted time.
                if (progress != -1) {
                    activity.seekBar.setProgress(progress);
                    activity.setTimeText(Audio95375.formatTime(progress));
                }
                else {
                    activity.seekBar.setProgress(progress);
                    activity.setTimeText("0:00");
                }
                // When the service is not playing nothing is reposted, so the periodic updates end
                // here.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            }
            else {
                // With no seek bar yet, the activity's refreshProgress is called instead.
                Audio95375.refreshProgress();
            }
        }
    }
}
