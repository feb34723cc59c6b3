/*
 * Toggles the current time view between visible and invisible on each run, keeping the toggle
 * state in reloadPending; while the view is null the flag is left untouched.
 */
package com.mivorio.dev450419.app527921;

import android.view.View;

/**
 * Toggles the visibility of the current time text.
 *
 */
final class BlinkRunnable implements Runnable {
	final Audio94267 audio;
	
	BlinkRunnable(Audio94267 audio94267) {
		audio=audio94267;
	}

	@Override
	public final void run() {
		if(audio.currentTimeView!=null) {
			if(audio.reloadPending) audio.currentTimeView.setVisibility(View.VISIBLE);
			else audio.currentTimeView.setVisibility(View.INVISIBLE);
			
			audio.reloadPending = !audio.reloadPending;
		}
		 	
	}

}
