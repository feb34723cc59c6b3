/*
 * Handles seek bar changes for Audio94265. A user drag updates the time label and seeks the player
 * only while the activity is playing its playlist. Programmatic setProgress calls, such as the
 * progress updater's, arrive with fromUser false and are ignored.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio94265 activity;

    SeekBarListener(Audio94265 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromUser) {
        if (fromUser) {
            if (activity.playerService != null) {
                // The label still follows the drag even when no seek is sent.
                if (activity.isPlayingPlaylist())
                    activity.playerService.seekTo(progress);

                activity.setCurrentTimeText(Audio94265.formatTime(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
