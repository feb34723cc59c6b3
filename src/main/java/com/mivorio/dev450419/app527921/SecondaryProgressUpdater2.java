/*
 * Copies the service's playback position into the secondary activity's progress bar and time
 * label. It reposts itself one second later while playback continues.
 */
package com.mivorio.dev450419.app527921;

final class SecondaryProgressUpdater2 implements Runnable {
    final PlayerActivity2 activity;

    SecondaryProgressUpdater2(PlayerActivity2 activity) {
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
                    activity.setTimeLabel(PlayerActivity2.formatTime(progress));
                } else {
                    activity.progressBar.setProgress(progress);
                    activity.setTimeLabel("0:00");
                }
                // When not playing, no further update is posted, so the once-per-second loop stops
                // here.
                if (activity.service.isPlaying()) {
                    activity.progressBar.postDelayed(activity.progressRunnable, 1000);
                }
            } else {
                // Without a progress bar, the display is refreshed instead and nothing is
                // rescheduled.
                PlayerActivity2.refreshDisplay();
            }
        }
    }
}
