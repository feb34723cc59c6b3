package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

/**
 * SeekBar listener that forwards user scrubbing to the audio player and label widgets.
 */
final class AudioSeekListener
		implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Audio screen that owns playback controls and progress label widgets.
	 */
	final Audio104050 audio;

	AudioSeekListener(final Audio104050 audio) {
		this.audio = audio;
	}

	@Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Only user drags act here; programmatic progress updates never seek, and nothing happens
		// without a player.
		if (fromUser && audio.player != null) {
			if (audio.canSeek()) {
                audio.player.seekTo(progress);
			}
            // The elapsed label follows the thumb even when canSeek is false and no seek happens.
            audio.setElapsedTime(Audio104050.formatTime(progress));
		}
    }

	@Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
		// void on purpose.
    }

	@Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
		// void on purpose.
    }
}
