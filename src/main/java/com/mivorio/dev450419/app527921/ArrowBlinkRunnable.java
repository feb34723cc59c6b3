/*
 * Blinks the activity's current-time view: each run shows it when deferredLoad is true and hides
 * it otherwise, then flips deferredLoad.
 */
package com.mivorio.dev450419.app527921;

import android.view.View;

final class ArrowBlinkRunnable implements Runnable {

	final Audio96050 activity;

	ArrowBlinkRunnable(Audio96050 context) {
		activity = context;
	}

	public void run() {
		if (activity.currentTimeView != null) {
			if (activity.deferredLoad)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			activity.deferredLoad = !activity.deferredLoad;
		}
	}
}
