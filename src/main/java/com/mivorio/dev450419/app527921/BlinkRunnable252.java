/*
 * Each run shows or hides the activity's blinkView according to blinkVisible, then flips that flag
 * so the next run does the opposite.
 */
package com.mivorio.dev450419.app527921;

import android.view.View;

final class BlinkRunnable252 implements Runnable {

	final Audio96252 activity;

	BlinkRunnable252(final Audio96252 a) {
		
		activity = a;
	}

	@Override
	public final void run() {
		
		if (activity.blinkView != null) {
			
			if (activity.blinkVisible) {
				activity.blinkView.setVisibility(View.VISIBLE);
			}
			else {
				activity.blinkView.setVisibility(View.INVISIBLE);
			}
			
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
