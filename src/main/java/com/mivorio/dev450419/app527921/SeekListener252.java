/*
 * Applies the user's drags on the seek bar: the service seeks only when playback is ready, but the
 * time text follows the drag either way.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

final class SeekListener252 implements SeekBar.OnSeekBarChangeListener {

	final Audio96252 activity;
	
	SeekListener252(final Audio96252 a) {
		
		activity = a;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		
		// Progress changes made from code arrive with fromUser false and are ignored.
		if (fromUser) {
			if (activity.service != null) {
				if (activity.isPlaybackReady()) {
					activity.service.seekTo(progress);
				}
				
				activity.setTimeText(Audio96252.formatTime(progress));
			}
		}
	}
	
	
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}
	
	
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
}
