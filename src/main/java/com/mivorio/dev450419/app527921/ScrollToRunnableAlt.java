/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, so a stored vertical offset
 * can be reapplied.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class ScrollToRunnableAlt implements Runnable {
	final Audio94267 audio;
	final ScrollView scrollView;
	
	ScrollToRunnableAlt(Audio94267 audio94267, ScrollView scrollView2) {
		audio=audio94267;
		scrollView=scrollView2;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
		
	}

}
