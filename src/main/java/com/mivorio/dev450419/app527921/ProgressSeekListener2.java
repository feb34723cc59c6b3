/*
 * Turns user drags on the seek bar into seeks on the playback service and moves the time label to
 * match. The fromUser check ignores changes made from code, so setting progress from code never
 * seeks.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
	final Audio96016 activity;
	
	ProgressSeekListener2(Audio96016 activity) { this.activity = activity; }
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{ 
		if (fromUser && activity.audioService != null)
		{
			// The label follows the thumb even when another playlist is playing, but the seek is
			// sent only when the activity's own playlist is the one playing.
			if (activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress); 
		
			activity.setCurrentTime(Audio96016.formatTime(progress));
		}
	}

    @Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }
    
    @Override
	public final void onStopTrackingTouch(SeekBar seekBar) { }
}
