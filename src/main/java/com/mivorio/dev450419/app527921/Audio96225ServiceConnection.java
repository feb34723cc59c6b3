/*
 * Binds the activity to the playback service and syncs playlists once connected. On connect it
 * stores the service, refreshes the view and progress bar and restores a paused state. It then
 * either adopts the service's matching playlist or hands the service this one, applying playback
 * settings in both cases.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio96225ServiceConnection implements ServiceConnection {

    final Audio96225 audio;

    Audio96225ServiceConnection(Audio96225 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Bound to AudioService, cast the IBinder and get the service instance
        ServiceBinder binder = (ServiceBinder) service;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;
        audio.updateView();
        Audio96225.initProgressBar();

        PlayerState state = audio.audioService.getState();
        if (state == PlayerState.Paused) {
            audio.restorePausedState();
        }

        // audioService was just set, so this hinges on having a playlist; without one only
        // finishServiceSetup follows.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // A null or empty service playlist gets ours; a non-empty one is adopted only when
            // isSamePlaylist matches, otherwise both are left untouched.
            if (serviceList != null && serviceList.size() != 0) {
                // Service already has a playlist
                if (audio.playlist.isSamePlaylist(serviceList)) {
                    // Take over the service's copy of our playlist
                    audio.playlist = serviceList;
                    audio.audioService.prepare();
                    audio.audioService.applySettings(Audio96225.getPlaybackSettings());
                    Audio96225.getPlaybackSettings();
                    // Update the list adapter
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                // Service does not already have a playlist
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.prepare();
                audio.audioService.applySettings(Audio96225.getPlaybackSettings());
            }
            Audio96225.getPlaybackSettings();
            // With a restore pending, the playlist is reloaded and the repeat mode reapplied after
            // the service holds it.
            if (audio.pendingRestore) {
                audio.reloadPlaylist();
                audio.applyRepeatMode();
            }
        }
        
        audio.finishServiceSetup();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Only the bound flag is cleared; the stored service reference stays.
        audio.serviceBound = false;
    }

}
