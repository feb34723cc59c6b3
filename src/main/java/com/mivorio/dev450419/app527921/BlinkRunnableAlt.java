/*
 * Each run flips the activity's current-time view between visible and invisible, tracking the next
 * state in blinkOn; it is skipped entirely while the view is null.
 */
package com.mivorio.dev450419.app527921;

import android.view.View;

final class BlinkRunnableAlt implements Runnable 
{
	final Audio96018 activity;	
	
	BlinkRunnableAlt(Audio96018 activity) { this.activity = activity; }
	
	@Override
	public final void run()
	{ 
		if (activity.currentTimeView != null)
		{			 
			if (activity.blinkOn)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			
			activity.blinkOn = !activity.blinkOn;
		}
	} 
};
