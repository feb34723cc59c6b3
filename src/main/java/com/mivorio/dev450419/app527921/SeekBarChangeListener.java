/*
 * Seek bar listener that, for user drags, seeks the playback service and updates the time label;
 * the touch callbacks do nothing.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

/**
 * Update the audio service to the new seekbar setting.
 *
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    final Audio95629 audio;

    SeekBarChangeListener(final Audio95629 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean bool) {
        // Only user changes pass; setProgress calls from the progress updater report false and so
        // never trigger a seek.
        if (bool) {
            if (audio.audioService != null) {
                // Without a playing playlist only the label changes.
                if (audio.isPlayingPlaylist()) {
                    audio.audioService.seekTo(progress);
                }
                final String timeStr = Audio95629.formatTime(progress);
                audio.setCurrentTime(timeStr);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {}
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {}
}
