/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, so a stored vertical offset
 * can be reapplied.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
	final Audio94265 audio;
	final ScrollView scrollView;
	
	ScrollToRunnable(Audio94265 audio94265, ScrollView scrollView2) {
		audio=audio94265;
		scrollView=scrollView2;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
		
	}

}
