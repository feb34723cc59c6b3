/*
 * Syncs the seek bar and time label with the playback position and reschedules itself one second
 * later for as long as the service is playing. A -1 position shows 0:00. When no seek bar exists,
 * the playback views are refreshed instead.
 */
package com.mivorio.dev450419.app527921;

final class ProgressUpdaterAlt implements Runnable
{
	final Audio96018 activity;
	
	ProgressUpdaterAlt(Audio96018 activity) { this.activity = activity; }
	
	@Override
	public final void run() 
	{ 
		// With no service there is no repost, so the loop stops here.
		if (activity.audioService == null)
			return;
		
		if (activity.seekBar != null) 
   		{
			int position = activity.audioService.getPosition();
			if (position != -1) 
			{
				activity.seekBar.setProgress(position);		
				activity.setCurrentTime(Audio96018.formatTime(position));
			}
			else
			{
				activity.seekBar.setProgress(position);
				activity.setCurrentTime("0:00");
			}
			
			if (activity.audioService.isPlaying())
       			activity.seekBar.postDelayed(activity.progressUpdater, 1*1000); 
   		}
    	else
		{
    		activity.updatePlaybackViews();
    	}
	}
}
