/*
 * Turns the user's seek bar drags into audio service seeks and ignores progress set by code, since
 * that arrives with fromUser false.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {

	private final PlayerActivity2 activity;
	
	SeekBarListener6(PlayerActivity2 activity) {
		this.activity = activity;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// avoid seek events when we're not actually initiating one
		if (fromUser && (activity.audioService != null)) {
			if (activity.isSeekEnabled()) {
				activity.audioService.seekTo(progress);
			}
			// Updates the label whether or not isSeekEnabled allowed the seek.
			activity.showTime (PlayerActivity2.formatTime(progress));
		}
		
	}

	
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
