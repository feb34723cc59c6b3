/*
 * Copies the player's position into the seek bar and time label, and reposts the activity's
 * progressUpdater every second while the service reports playing.
 */
package com.mivorio.dev450419.app527921;

final class SecondaryProgressUpdater implements Runnable {
    final Audio94265 activity;

    SecondaryProgressUpdater(Audio94265 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no service, the run ends without reposting.
        if (activity.playerService == null)
            return;

        // Without a seek bar the loop ends and does not repost.
        if (activity.seekBar == null) {
            Audio94265.refreshPlaybackView();
            return;
        }

        int position = activity.playerService.getPosition();
        // A position of -1 still goes to setProgress, while the label falls back to "0:00" instead
        // of formatTime.
        if (position != -1) {
            activity.seekBar.setProgress(position);
            activity.setCurrentTimeText(Audio94265.formatTime(position));
        } else {
            activity.seekBar.setProgress(position);
            activity.setCurrentTimeText("0:00");
        }

        // Timer auto-stops when service stops being playing
        if(activity.playerService.isPlaying())
            activity.seekBar.postDelayed(activity.progressUpdater, 1000);
    }
}
