/*
 * Service connection that hands the bound playback service to the activity and brings the two into
 * step. On connect it stores the service, refreshes the seek bar, shows a paused state, reconciles
 * playlists, optionally prunes and sorts, then updates the offline UI; on disconnect it only
 * clears serviceBound.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callbacks used to synchronize with the playback service that plays
 * audio.
 *
 */
final class PlaybackServiceConnection implements ServiceConnection {

    final Audio95629 audio;

    PlaybackServiceConnection(final Audio95629 audio) {
        this.audio = audio;
    }

    /**
     * Stores the bound service, then reconciles playlists: an empty service list takes ours, the
     * service's copy of the same playlist replaces ours.
     */
    @Override
    public final void onServiceConnected(final ComponentName comp, final IBinder binder) {
        ServiceBinder svcBinder = (ServiceBinder) binder;
        audio.audioService = (AudioService) svcBinder.getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        Audio95629.getLogTag();
        // A service that is already paused on connect is shown as paused right away.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.playbackPaused();
        }
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist svcPlaylist = audio.audioService.getPlaylist();
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setDebug(Audio95629.getRequestCode());
            } else if (audio.playlist.isSamePlaylist(svcPlaylist)) {
                // Playlist has changed.
                audio.playlist = svcPlaylist;
                audio.audioService.refreshPlaylist();
                audio.audioService.setDebug(Audio95629.getRequestCode());
                Audio95629.getRequestCode();
                final PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (listAdapter != null) {
                    // The adapter is pointed at the service's object too, so activity, adapter and
                    // service share one playlist.
                    listAdapter.setPlaylist(svcPlaylist);
                }
            }
            Audio95629.getRequestCode();
            // Pruning and sorting run after reconciliation, so they act on whichever playlist was
            // kept.
            if (audio.needsPlaylistSync) {
                audio.prunePlaylist();
                audio.sortPlaylist();
            }
        }
        audio.updateOfflineUI();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName comp) {
        // audioService keeps its last reference; only the bound flag is cleared.
        audio.serviceBound = false;
    }
}
