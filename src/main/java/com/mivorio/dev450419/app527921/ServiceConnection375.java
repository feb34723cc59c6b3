package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnection375 implements ServiceConnection {

    final Audio95375 activity;

    ServiceConnection375(Audio95375 a)
    {
        activity = a;
    }

    /**
     * Any binder other than a ServiceBinder for AudioService fails the cast.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = ((ServiceBinder<AudioService>)binder).getService();
        activity.audioServiceBound = true;
        activity.updateControls();
        Audio95375.refreshProgress();
        if (activity.audioService.getState() ==
            PlaybackState.Paused) {
            Audio95375.showPausedState(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist list = activity.audioService.getPlaylist();
            // A non-empty service copy of the same playlist wins over the activity's; a null or
            // empty one is replaced by the activity's playlist.
            if (list != null && list.size() != 0) {
                // Take over the service's copy of our playlist
                if (activity.playlist.isSamePlaylist(list)) {
                    // Only for the same playlist is the adapter switched and the repeat state pushed.
                    activity.playlist = list;
                    activity.audioService.onPlaylistChanged();
                    activity.audioService.setRepeatState(
                        Audio95375.getRepeatState());
                    Audio95375.getRepeatState();
                    PlaylistAdapter adapter =
                        (PlaylistAdapter)activity
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(list);
                    }
                }
            }
            else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.onPlaylistChanged();
                activity.audioService.setRepeatState(Audio95375.getRepeatState());
            }
            Audio95375.getRepeatState();
            // Selection and scroll are restored only after the playlist is settled.
            if (activity.restoreSelectionPending) {
                // Restore the selection and scroll position
                Audio95375.restoreSelection(activity);
                Audio95375.restoreScroll(activity);
            }
        }
        Audio95375.onServiceReady(activity);
    }

    /**
     * Only clears the bound flag; audioService keeps its old reference.
     */
    public final void onServiceDisconnected(ComponentName name) {
        activity.audioServiceBound = false;
    }
}
