/*
 * Scrolls the view vertically to activity.scrollPosition, read at run time rather than at
 * construction, with the horizontal offset always 0.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class ScrollRunnable252 implements Runnable {

	final Audio96252 activity;
	final ScrollView scrollView;
	
	ScrollRunnable252(final Audio96252 a, final ScrollView v) {
		
		activity = a;
		scrollView = v;
	}

	@Override
	public final void run() {
		
		scrollView.scrollTo(0, activity.scrollPosition);
	}
}
