/*
 * Scrolls the given ScrollView to the vertical offset saved in trackInfoScrollY, with x fixed at
 * 0.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable 
{
	final Audio96016 activity;
	final ScrollView scrollView;
	
	ScrollToBottomRunnable(Audio96016 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() 
	{ 
		scrollView.scrollTo(0, activity.trackInfoScrollY); 
	} 
}
