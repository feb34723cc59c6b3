/*
 * Binds Audio96053 to AudioService. On connect it stores the service, refreshes the seek bar and
 * controls, and restores playback when the service is paused. It then reconciles playlists: a
 * missing or empty service playlist receives the activity's, and a matching one replaces the
 * activity's copy and goes to the adapter. Finally it restores the list position if a refresh is
 * pending and updates the playback views.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnectionCopy implements ServiceConnection {

	final Audio96053 activity;

	PlayerConnectionCopy(Audio96053 context) {
		activity = context;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;

		activity.updateSeekBar();
		Audio96053.refreshControls();

		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio96053.restorePlayback(activity);
		}

		// need to establish the correct playlist on the service
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist oldPlaylist = activity.audioService.getPlaylist();
			// A non-empty service playlist that does not match is left as it is.
			if (oldPlaylist == null || oldPlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setPlaybackMode(Audio96053.getPlaybackMode());
			} else {
				if (activity.playlist.matches(oldPlaylist)) {
					// From here on, the activity and the service share one Playlist object.
					activity.playlist = oldPlaylist;
					activity.audioService.refreshPlaylist();
					activity.audioService.setPlaybackMode(Audio96053.getPlaybackMode());
					Audio96053.getPlaybackMode();
					final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(activity.playlist);
				}
			}

			Audio96053.getPlaybackMode();

			if (activity.pendingPlaylistRefresh) {
				Audio96053.restoreListPosition(activity);
				Audio96053.refreshPlaylistAdapter(activity);
			}
		}

		Audio96053.updatePlaybackViews(activity);
	}

	public void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}

}
