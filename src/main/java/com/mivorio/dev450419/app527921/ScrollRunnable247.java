/*
 * Scrolls the view vertically to activity.scrollPosition, read at run time rather than at
 * construction, with the horizontal offset always 0.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class ScrollRunnable247 implements Runnable {

	final Audio96247 activity;
	final ScrollView scrollView;
	
	ScrollRunnable247(final Audio96247 a, final ScrollView v) {
		
		activity = a;
		scrollView = v;
	}

	@Override
	public final void run() {
		
		scrollView.scrollTo(0, activity.scrollPosition);
	}
}
