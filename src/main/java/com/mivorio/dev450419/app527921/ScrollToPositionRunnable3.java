/*
 * Scrolls the ScrollView to the activity's scrollPosition, which is read when the runnable runs
 * and not when it is built.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
	private final PlayerActivity2 activity;
	private final ScrollView scrollView;
	
	ScrollToPositionRunnable3 (PlayerActivity2 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	public final void run() {
		scrollView.scrollTo(0, activity.scrollPosition);
	}
}
