/*
 * Turns user drags of the seek bar into seeks on the audio service. Changes made by code arrive
 * with fromUser false and are ignored.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

final class SeekBarListener22 implements SeekBar.OnSeekBarChangeListener {

	private final PlayerActivity3 activity;
	
	SeekBarListener22(PlayerActivity3 activity) {
		this.activity = activity;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// avoid seek events when we're not actually initiating one
		if (fromUser && (activity.audioService != null)) {
			if (activity.isSeekEnabled()) {
				activity.audioService.seekTo(progress);
			}
			// The time label follows the drag even when seeking is disabled.
			activity.showTime (PlayerActivity3.formatTime(progress));
		}
		
	}

	
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
