/*
 * Acts only on user drags of the seek bar while a player service is bound. It seeks the player
 * only when isPlayingPlaylist is true, and in either case it updates the time text. Progress
 * changes made from code are ignored.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

/** Used whenever the user changes the seek bar position */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio94267 audio;
	ProgressSeekListener(Audio94267 audio94267) {
		audio=audio94267;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser && audio.playerService!=null) {
			if(audio.isPlayingPlaylist()) {
				audio.playerService.seekTo(progress);
			}
			audio.setCurrentTimeText(Audio94267.access$3000(progress));
		}

	}

}
