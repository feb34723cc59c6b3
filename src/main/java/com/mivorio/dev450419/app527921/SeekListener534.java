/*
 * Passes user-made seek bar changes to the audio service and updates the time text; changes not
 * from the user do nothing.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

final class SeekListener534 implements SeekBar.OnSeekBarChangeListener {

    final Audio95534 activity;

    SeekListener534(Audio95534 a)
    {
        activity = a;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // Seeking is skipped when canSeek() is false, yet the displayed time still moves with
            // the thumb.
            if (activity.canSeek()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeText(Audio95534.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
