/*
 * Handles user drags on an Audio96053 activity's seek bar. It seeks the service only while the
 * current playlist is playing, and always updates the time label.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

final class SeekBarListenerCopy implements SeekBar.OnSeekBarChangeListener {

	final Audio96053 activity;

	SeekBarListenerCopy(Audio96053 context) {
		activity = context;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set from code reports fromUser false, so it is ignored here.
		if (!fromUser || activity.audioService == null)
			return;

		if (activity.isPlayingCurrentPlaylist())
			activity.audioService.seekTo(progress);

		activity.setCurrentTime(Audio96053.formatTime(progress));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
