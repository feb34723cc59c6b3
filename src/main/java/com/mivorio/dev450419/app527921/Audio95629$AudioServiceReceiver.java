/*
 * Turns audio service broadcasts into updates of the owning activity's player controls: seek bar,
 * current and total time, play and pause buttons, the periodic helper and the track title. Each
 * action is acted on only while the activity's playlist is the one the service is playing, so
 * broadcasts about another playlist leave this screen untouched. A state change is parsed into a
 * PlaybackState and handled per case, then the list adapter is told to redraw so the rows follow
 * the new state. The activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Listens for audio service broadcasts.
 */
public class Audio95629$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and views this receiver reads and writes directly; set once by the
     * constructor and used on every broadcast.
     */
    final Audio95629 activity;
    
    ////////////////////////////////////////////////////////////////
    public Audio95629$AudioServiceReceiver(Audio95629 act) {
        activity = act;
    }
    
    ////////////////////////////////////////////////////////////////
    /**
     * Receive notifications from the audio service.
     *
     * Updates the player controls and the track title.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Compared with fixed action strings below; an action matching none of the branches, such
        // as one the filter also admits, changes nothing.
        String action = intent.getAction();
        // isPlayingPlaylist is true only when the service exists and its playlist is the same
        // playlist as the activity's, so this gate covers every action below.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev450419.app527921.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.STATE");
                intent.getIntExtra("com.mivorio.dev450419.app527921.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant and NullPointerException when the extra is missing, so the sender must
                // always put a valid state name.
                PlaybackState state = PlaybackState.valueOf(stateText);
                switch (state) {
                    case Stopped:
                        // onStop clears the seek bar reference, so it may need to be looked up
                        // again here before it is reset to zero.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        // Stopping the helper and forcing the time view visible leaves the time
                        // shown steadily rather than in whatever visibility the helper last gave
                        // it.
                        if ((activity.progressBarHelper != null)
                                && (activity.currentTimeView != null)) {
                            activity.progressBarHelper.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // This makes sure to clear the title if user switches back and forth when stopped
                        if ((activity.statusText == null) || activity.statusText.equals(activity.getString(R.string.no_track))) {
                            // Clear on next change
                        } else {
                            // Only a real track name is cleared; a null title or one already
                            // reading no-track is left for the next now-playing broadcast to
                            // replace.
                            activity.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressBarHelper != null) {
                            // While paused the periodic helper runs; the Playing, Preparing and
                            // Stopped cases stop it again and make the time view visible.
                            activity.progressBarHelper.start();
                        }
                        break;
                    case Playing:
                        // Re-reads duration and position from the service, updates the buttons and
                        // schedules the next progress update one second later.
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressBarHelper != null
                                && (activity.currentTimeView != null)) {
                            activity.progressBarHelper.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            // A new track is being prepared, so the title takes the service's
                            // now-playing text and the position below is reset to 0 and 0:00
                            // before playback starts.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressBarHelper != null
                                && (activity.currentTimeView != null)) {
                            activity.progressBarHelper.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }
                // Runs after every parsed state, unlisted ones included, so row indicators match
                // the new state; the cast requires the list adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev450419.app527921.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is in milliseconds, as TimeFormatter formats it, and is 0 when
                    // the extra is absent; nothing moves while the seek bar has not been looked
                    // up.
                    int position = intent.getIntExtra("com.mivorio.dev450419.app527921.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev450419.app527921.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no-track label instead of a blank title.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    // While stopped, clear the title unless it already shows "no track"
                    if ((activity.audioService != null)
                            && (activity.audioService.getState() == PlaybackState.Stopped)
                            && (activity.statusText != null)) {
                        // A null statusText skips this test, so the received text is kept as the
                        // title.
                        boolean noTrack = activity.statusText.equals(activity.getString(R.string.no_track));
                        if (!noTrack) {
                            nowPlaying = "";
                        }
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev450419.app527921.broadcast.ERROR".equals(action)) {
                String errorMessage = intent
                        .getStringExtra("com.mivorio.dev450419.app527921.extra.ERROR_MESSAGE");
                // A missing message leaves the current title as it was.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
    
}
