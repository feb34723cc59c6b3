/*
 * Connects Audio94265 to the player service. On connect it stores the service, marks it bound,
 * refreshes the seek bar and playback view, and resumes playback when the service state is Paused.
 * It then reconciles playlists: a non-empty service playlist that isSamePlaylist accepts replaces
 * the activity's own and is given to the adapter, while an empty or null one is seeded from the
 * activity. finishServiceSetup runs at the end of every connect, and disconnect clears only
 * serviceBound.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryAudioServiceConnection implements ServiceConnection {
    final Audio94265 activity;

    SecondaryAudioServiceConnection(Audio94265 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.playerService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.refreshSeekBar();
        Audio94265.refreshPlaybackView();
        // Resuming depends on the service's state, not on the activity's own flags.
        if (activity.playerService.getState() == PlaybackState.Paused)
            Audio94265.resumePlayback(activity);

        if (activity.playlist != null && activity.playerService != null) {
            Playlist playlist = activity.playerService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A non-empty service playlist that is not the same leaves both sides unchanged.
                if (activity.playlist.isSamePlaylist(playlist)) {
                    activity.playlist = playlist;
                    activity.playerService.refreshPlaylist();
                    // Both the adopt path and the seed path pass Audio94265.getPlaybackMode() to
                    // the service through setDebug.
                    activity.playerService.setDebug(Audio94265.getPlaybackMode());
                    Audio94265
                            .getPlaybackMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else {
                // An empty or null service playlist is filled from the activity's before the
                // service is refreshed.
                activity.playerService.setPlaylist(activity.playlist);
                activity.playerService.refreshPlaylist();
                activity.playerService.setDebug(Audio94265.getPlaybackMode());
            }

            Audio94265
                    .getPlaybackMode();
            // Restoring the playlist and list position waits until the service holds a playlist.
            if (activity.needsSync) {
                Audio94265.restorePlaylist(activity);
                Audio94265.restoreListPosition(activity);
            }
        }

        Audio94265.finishServiceSetup(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // playerService stays assigned; only the bound flag changes.
        activity.serviceBound = false;
    }
}
