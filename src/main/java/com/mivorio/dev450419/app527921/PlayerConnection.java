/*
 * Binds Audio96050 to AudioService. On connect it stores the service, refreshes the seek bar and
 * controls, and restores playback when the service is paused. It then reconciles playlists: a
 * missing or empty service playlist receives the activity's, while a matching one replaces the
 * activity's copy and is pushed to the adapter. Finally it restores the list position when a
 * refresh is pending and updates the playback views. Disconnect only clears serviceBound.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {

	final Audio96050 activity;

	PlayerConnection(Audio96050 context) {
		activity = context;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;

		activity.updateSeekBar();
		Audio96050.refreshControls();

		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio96050.restorePlayback(activity);
		}

		// need to establish the correct playlist on the service
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist oldPlaylist = activity.audioService.getPlaylist();
			// A non-empty service playlist that does not match the activity's is left untouched.
			if (oldPlaylist == null || oldPlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setDebug(Audio96050.getPlaybackMode());
			} else {
				if (activity.playlist.isSamePlaylist(oldPlaylist)) {
					// Adopting the service's instance leaves the activity and the service sharing
					// one Playlist object.
					activity.playlist = oldPlaylist;
					activity.audioService.refreshPlaylist();
					activity.audioService.setDebug(Audio96050.getPlaybackMode());
					Audio96050.getPlaybackMode();
					final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(activity.playlist);
				}
			}

			Audio96050.getPlaybackMode();

			// Position restore and adapter refresh run only when a refresh was pending.
			if (activity.pendingPlaylistRefresh) {
				Audio96050.restoreListPosition(activity);
				Audio96050.refreshPlaylistAdapter(activity);
			}
		}

		Audio96050.updatePlaybackViews(activity);
	}

	public void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}

}
