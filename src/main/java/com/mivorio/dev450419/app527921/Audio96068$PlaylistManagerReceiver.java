package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists produced by the playlist manager to the activity and the service.
 */
public class Audio96068$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio96068 activity;

	public Audio96068$PlaylistManagerReceiver(Audio96068 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev450419.app527921.Audio96068.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service against
			// the previous playlist.
			boolean playlistCurrent = activity.audioService != null 
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Read before the swap so the remembered modes carry over to the new playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();			
			Playlist playlist = Audio96068_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;

				// Apply the remembered repeat mode and play order to the new playlist.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                
				// Make sure that the playlist the audio service is connected to is 
				// still the same, then update the audio service and activity for the new playlist.
				Audio96068.attachPlaylist(activity, activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				// A freshly loaded playlist is written back to the saved JSON.
				activity.savePlaylist();

				if (playlistCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

                activity.updateSeekBar();
				
				if (activity.audioService != null) {
					if (activity.isPlayingPlaylist()) {
						PlaybackState state = activity.audioService.getState();
						if (state == PlaybackState.Paused) {
						    if (activity.progressIndicator != null) activity.progressIndicator.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev450419.app527921.Audio96068.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Not saved; expand the playlist to populate it
			activity.expandPlaylist();
		} else if ("com.mivorio.dev450419.app527921.Audio96068.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playlistCurrent = activity.audioService != null 
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist playlist = Audio96068_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;

				// Apply the remembered repeat mode and play order to the new playlist.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

				// Make sure that the playlist the audio service is connected to is 
				// still the same, then update the audio service and activity for the new playlist.
				Audio96068.attachPlaylist(activity, activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				if (playlistCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Runs even when no playlist came back, so the refresh indicator never keeps spinning.
			activity.hideProgress();
		} else if ("com.mivorio.dev450419.app527921.Audio96068.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.mivorio.dev450419.app527921.Audio96068.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Something went wrong with playlist handling 
			String status = intent.getStringExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws when the STATUS text is not a PlaylistStatus name.
				PlaylistStatus state = PlaylistStatus.valueOf(status);
				switch (state) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
						
					default:
						break;
				}
			}
		}
	}
}
