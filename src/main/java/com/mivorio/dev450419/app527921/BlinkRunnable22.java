/*
 * Each run shows or hides blinkView according to blinkVisible and then flips the flag, so repeated
 * runs alternate; it does nothing while blinkView is null.
 */
package com.mivorio.dev450419.app527921;

import android.view.View;

final class BlinkRunnable22 implements Runnable {
	private final PlayerActivity3 activity;
	
	BlinkRunnable22 (PlayerActivity3 activity) {
		this.activity = activity;
	}
	
	public final void run() {
		if (activity.blinkView != null) {
			if (activity.blinkVisible) {
				activity.blinkView.setVisibility(View.VISIBLE);
			} else {
				activity.blinkView.setVisibility(View.INVISIBLE);				
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
