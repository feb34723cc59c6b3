/*
 * Blinks an Audio96053 activity's current-time view: each run shows it when blinkVisible is true,
 * hides it otherwise, then flips blinkVisible.
 */
package com.mivorio.dev450419.app527921;

import android.view.View;

final class ArrowBlinkRunnableCopy implements Runnable {

	final Audio96053 activity;

	ArrowBlinkRunnableCopy(Audio96053 context) {
		activity = context;
	}

	public void run() {
		// With no view, the flag is left unchanged.
		if (activity.currentTimeView != null) {
			if (activity.blinkVisible)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
