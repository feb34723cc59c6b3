package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects PlayerActivity to the audio service and reconciles the two playlists once the binder
 * arrives.
 */
final class PrimaryServiceConnection implements ServiceConnection {
    final PlayerActivity activity;

    PrimaryServiceConnection(PlayerActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        ServiceBinder binder = (ServiceBinder) service;
        activity.service = (AudioService) binder.getService();
        activity.serviceBound = true;

        activity.refreshServiceState();
        PlayerActivity.refreshDisplay();

        // Check service state and playlist
        if (activity.service.getState() == PlaybackState.Paused) {
            PlayerActivity.resumePlayback(activity);
        }

        if (activity.playlist != null && activity.service != null) {
            Playlist servicePlaylist = activity.service.getPlaylist();
            // An absent or empty service playlist is filled from the activity's playlist. A
            // non-empty service copy of the same playlist replaces the activity's own copy
            // instead; another playlist is left to the service.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Push our playlist to the service
                activity.service.setPlaylist(activity.playlist);
                activity.service.prepare();
                activity.service.setCurrentIndex(PlayerActivity.getPlaybackIndex());
            } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                // Take over the service's copy of our playlist
                activity.playlist = servicePlaylist;

                activity.service.prepare();
                activity.service.setCurrentIndex(PlayerActivity.getPlaybackIndex());
                PlayerActivity.getPlaybackIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(activity.playlist);
                }
            }

            PlayerActivity.getPlaybackIndex();
            // Now-playing text and cover are refreshed only while a restore is pending.
            if (activity.pendingRestore) {
                PlayerActivity.updateNowPlaying(activity);
                PlayerActivity.updateCover(activity);
            }
        }

        // Update displays that depend on service
        PlayerActivity.updatePlaylistView(activity);
    }
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared; activity.service keeps its last reference.
        activity.serviceBound = false;
    }
}
