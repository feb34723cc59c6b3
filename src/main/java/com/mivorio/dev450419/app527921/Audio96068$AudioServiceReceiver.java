/*
 * Mirrors playback service broadcasts into the audio activity's controls, but only while the
 * activity's playlist is the one being played. State changes reset or refresh the seek bar,
 * current time, play/pause buttons and time blink, then redraw the list. Position broadcasts move
 * the seek bar, and now-playing and error text become the track title.
 */
package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio96068$AudioServiceReceiver extends BroadcastReceiver {
	final Audio96068 activity;
	
	public Audio96068$AudioServiceReceiver(Audio96068 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        
		// Every broadcast is ignored unless the activity's playlist is the one the service is
		// playing, so this screen never shows another playlist's progress or title.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev450419.app527921.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev450419.app527921.extra.PLAYER_TYPE", 0);

				// valueOf throws if the STATE extra is missing or names no PlaybackState constant,
				// so the sender must use a constant's exact name.
				PlaybackState playerState = PlaybackState.valueOf(state);
				
				switch (playerState) {
					case Stopped:
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeCurrent("0:00");
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
						// Any title other than the no_track placeholder is blanked on stop; the
						// placeholder itself stays shown.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle(""); 
						}
						break;

					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeCurrent("0:00");
						break;

					case Playing: {
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;
					}

					// Pausing starts the periodic blink of the current time; the other states stop
					// it through stopTimeBlink.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressIndicator != null) activity.progressIndicator.start();
						break;

					default:
						break;
				}
				// Rows are redrawn after every state change so the list reflects the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev450419.app527921.broadcast.POSITION_CHANGED".equals(action)) {
				// Update playback position
				if (activity.seekBar != null) {
					// Moves the bar and the formatted current time to the broadcast position,
					// which defaults to 0.
					int seekPosition = intent.getIntExtra("com.mivorio.dev450419.app527921.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeCurrent(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev450419.app527921.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Announce new "now playing" text.
				String nowPlaying = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows the no_track placeholder; while the service is
				// stopped, any other current status text gives way to an empty title instead.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track); 
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlaying = "";
					} 
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev450419.app527921.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for a track change.
			} else if ("com.mivorio.dev450419.app527921.broadcast.ERROR".equals(action)) {
				// Show the error message as the status text.
				String errMsg = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.ERROR_MESSAGE");
				if (errMsg != null) {
					activity.setTrackTitle(errMsg); 
				}
			}
		}
	}
}
