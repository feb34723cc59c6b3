/*
 * Turns the audio service's broadcasts into updates of the Audio94265 screen, reading and writing
 * the activity's package-visible fields directly. The activity creates it with itself in onStart
 * and registers it for the state, position, now-playing text, track and error actions. Every
 * action is ignored unless the service is playing the activity's own playlist. State changes
 * adjust the seek bar, time text, play/pause buttons and blinking indicator, then redraw the list
 * rows. Position and text broadcasts update only the seek bar, time or title.
 */
package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio94265$AudioServiceReceiver extends BroadcastReceiver {
    final Audio94265 activity;

    public Audio94265$AudioServiceReceiver(Audio94265 activity) {
        this.activity = activity;
    }

    /**
     * Maps the STATE extra to a PlaybackState constant. A missing extra, or a name with no
     * matching constant, gives null instead of letting valueOf's exception escape, and onReceive
     * then returns without touching the screen.
     */
    private static PlaybackState parseState(String name) {
        if (name == null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingPlaylist needs a bound service whose playlist isSamePlaylist as the activity's.
        // Broadcasts about any other list, including its errors, leave this screen untouched.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev450419.app527921.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.STATE");
                intent.getIntExtra("com.mivorio.dev450419.app527921.extra.PLAYER_TYPE", 0);

                PlaybackState state = parseState(stateString);
                if (state == null) {
                    return;
                }
                switch (state) {
                    // Preparing takes the title from the service's now-playing text and shows the
                    // pause button. It also stops the blink with the time left visible, and
                    // restarts the seek bar and time at 0:00.
                    case Preparing:
                        if (activity.playerService != null) {
                            activity.setTrackTitle(activity.playerService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        // Each state that stops the indicator also sets the time view VISIBLE.
                        // Both objects must exist before either is touched.
                        if (activity.indicatorController != null && activity.currentTimeView != null) {
                            activity.indicatorController.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // Stopped can arrive after onStop has nulled seekBar, so the view is
                        // looked up again before it is reset to 0.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.indicatorController != null && activity.currentTimeView != null) {
                            activity.indicatorController.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it is not already the no_track text, so a
                        // no_track message stays on screen after stopping. A null statusText also
                        // leaves the title as it is.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing re-reads duration and position from the service through
                        // refreshSeekBar, which also schedules the one-second progress updater
                        // while playing.
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.indicatorController != null && activity.currentTimeView != null) {
                            activity.indicatorController.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused leaves the seek bar and time as they are, and is the only state here
                    // that starts the indicator.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.indicatorController != null) {
                            activity.indicatorController.start();
                        }
                        break;
                }
                // After any recognised state the rows are redrawn against the new service state. A
                // null adapter is skipped.
                BaseAdapter list = (BaseAdapter) activity.getListAdapter();
                if (list != null) {
                    list.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev450419.app527921.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing extra gives 0, which resets the bar and shows the formatted zero
                    // time. The same formatter is used by refreshSeekBar for the service position.
                    int position = intent.getIntExtra("com.mivorio.dev450419.app527921.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev450419.app527921.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String audioText = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no_track string. Otherwise, while the service
                // is Stopped and the title shows something other than no_track, the text becomes
                // empty, matching the clearing done for the Stopped state.
                if (audioText == null || audioText.length() == 0) {
                    audioText = activity.getString(R.string.no_track);
                } else {
                    if (activity.playerService != null) {
                        if (activity.playerService.getState() == PlaybackState.Stopped && activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            audioText = "";
                        }
                    }
                }
                activity.setTrackTitle(audioText);
            } else if ("com.mivorio.dev450419.app527921.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev450419.app527921.broadcast.ERROR".equals(action)) {
                // A missing message leaves the current title. Otherwise the error text replaces
                // the title and becomes statusText.
                String errorMessage = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
