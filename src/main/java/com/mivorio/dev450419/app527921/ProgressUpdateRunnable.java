/*
 * Copies the player position into the seek bar and the time text, then reposts itself through
 * progressUpdater every 1000 ms while the player is playing, so the loop stops once playback
 * halts.
 */
package com.mivorio.dev450419.app527921;

import android.widget.SeekBar;

final class ProgressUpdateRunnable implements Runnable {
	final Audio94267 audio;
	
    ProgressUpdateRunnable(Audio94267 audio94267) {
    	audio=audio94267;
	}

	@Override
	public final void run() {
        AudioService mpService = audio.playerService;
        if(mpService!=null) {
        	SeekBar mpProgress = audio.seekBar;
        	if(mpProgress!=null) {
        		int pos = mpService.getPosition();
        		// A position of -1 is still passed to the bar, but the text shows 0:00 instead.
        		if(pos!=-1) {
        			mpProgress.setProgress(pos);
        			audio.setCurrentTimeText(Audio94267.access$3000(pos));
        		} else {
        			mpProgress.setProgress(pos);
        			audio.setCurrentTimeText("0:00");
        		}
        		
        		if (mpService.isPlaying()) {
	                // Repeat this again after a delay.
        			mpProgress.postDelayed(audio.progressUpdater, 1000L);
            	}
        	} else {
        		Audio94267.access$4000();
        	}
        }
    }
}
