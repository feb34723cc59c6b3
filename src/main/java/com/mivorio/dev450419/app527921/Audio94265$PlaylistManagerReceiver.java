/*
 * Applies the playlist manager's results to the Audio94265 activity. A loaded or expanded playlist
 * is fetched from the manager's static current playlist and given the stored repeat and shuffle
 * modes. It is then handed to the player service and shown in the list. A missing saved playlist
 * triggers an expansion, and expansion results or expansion errors hide the progress spinner that
 * expandPlaylist showed.
 */
package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94265$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio94265 activity;

    public Audio94265$PlaylistManagerReceiver(Audio94265 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced. The service counts as following this
            // screen when it has no playlist, or when its list isSamePlaylist as the old one.
            // Checking after the swap would compare against the new list instead.
            boolean playerListIsActive = activity.playerService != null && (activity.playerService.getPlaylist() == null || activity.playerService.getPlaylist().isSamePlaylist(activity.playlist));
            // Modes come from the activity's shared preferences, not from the loaded list. The
            // user's stored choice therefore overrides whatever modes the loaded list carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist newPlaylist = Audio94265_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // syncServicePlaylist returns early when the service is on a different list. When
                // the service had no list or had the old one, the explicit setPlaylist below hands
                // the new list over anyway.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the load branch saves here. The expansion already asked the manager to save
                // through SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                if (playerListIsActive) {
                    activity.playerService.setPlaylist(activity.playlist);
                    activity.playerService.refreshPlaylist();
                }
                activity.refreshSeekBar();
                // A paused service gets the blinking indicator started, the same as a Paused state
                // broadcast does.
                if (activity.playerService != null && activity.isPlayingPlaylist()) {
                    if (activity.playerService.getState() == PlaybackState.Paused) {
                        if (activity.indicatorController != null) {
                            activity.indicatorController.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist was delivered, so the track resources are expanded instead. The
            // result comes back as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playerListIsActive = activity.playerService != null && (activity.playerService.getPlaylist() == null || activity.playerService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist newPlaylist = Audio94265_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (playerListIsActive) {
                    activity.playerService.setPlaylist(activity.playlist);
                    activity.playerService.refreshPlaylist();
                }
            }
            // This runs even when the manager holds no playlist, so a result without a list still
            // removes the spinner.
            activity.hideProgressAction();
        } else if ("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stateString = intent.getStringExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS");
            if (stateString != null) {
                PlaylistStatus errorState;
                try {
                    // An unknown status name ends handling silently. Only ERROR_EXPANDING hides
                    // the spinner; other statuses change nothing.
                    errorState = PlaylistStatus.valueOf(stateString);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (errorState) {
                    case ERROR_EXPANDING:
                        activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
