/*
 * Copies the service's playback position into the progress bar and time label. It reposts itself
 * one second later while playback continues, which gives a once-per-second update loop.
 */
package com.mivorio.dev450419.app527921;

final class PrimaryProgressUpdater2 implements Runnable {
    final PlayerActivity activity;

    PrimaryProgressUpdater2(PlayerActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        if (activity.service != null) {
            if (activity.progressBar != null) {
                int progress = activity.service.getPosition();
                // A position of -1 is still written to the bar, but the label shows "0:00" instead
                // of a formatted time.
                if (progress != -1) {
                    activity.progressBar.setProgress(progress);
                    activity.setTimeLabel(PlayerActivity.formatTime(progress));
                } else {
                    activity.progressBar.setProgress(progress);
                    activity.setTimeLabel("0:00");
                }
                // When not playing, no further update is posted, so the loop ends here.
                if (activity.service.isPlaying()) {
                    activity.progressBar.postDelayed(activity.progressRunnable, 1000);
                }
            } else {
                // Without a progress bar, the display is refreshed instead and nothing is
                // rescheduled.
                PlayerActivity.refreshDisplay();
            }
        }
    }
}
