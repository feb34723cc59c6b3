/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, read when run rather
 * than when constructed.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class ScrollToRunnable3 implements Runnable {

	final Audio96050 activity;
	final ScrollView scrollView;

	ScrollToRunnable3(Audio96050 context, ScrollView scrollviewParam) {
		activity = context;
		scrollView = scrollviewParam;
	}

	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
