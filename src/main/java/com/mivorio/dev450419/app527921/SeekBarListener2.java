/*
 * Seeks the secondary activity's playback while the user drags the seek bar, and shows the dragged
 * time. Changes that are not from the user are ignored, and touch start and stop do nothing.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final PlayerActivity2 activity;

    SeekBarListener2(PlayerActivity2 activity) {
        this.activity = activity;
    }
    @Override
    public final void onProgressChanged(final SeekBar bar, final int position, boolean fromUser) {
        if (fromUser && activity.service != null) {
            // When canSeek is false, no seek happens, but the label below still shows the dragged
            // position.
            if (activity.canSeek()) {
                activity.service.seekTo(position);
            }
            activity.setTimeLabel(PlayerActivity2.formatTime(position));
        }
    }
    @Override
    public final void onStartTrackingTouch(final SeekBar arg0) {
        // Do nothing.
    }
    @Override
    public final void onStopTrackingTouch(final SeekBar arg0) {
        // Do nothing.
    }
}
