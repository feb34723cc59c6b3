/*
 * Handles seek-bar drags by the user. It seeks the service only while the activity plays its
 * current playlist, but always updates the time label.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {

	final Audio96050 activity;

	SeekBarListener4(Audio96050 context) {
		activity = context;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set from code reports fromUser false, so it is ignored here.
		if (!fromUser || activity.audioService == null)
			return;

		if (activity.isPlayingCurrentPlaylist())
			activity.audioService.seekTo(progress);

		activity.setCurrentTime(Audio96050.formatTime(progress));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
