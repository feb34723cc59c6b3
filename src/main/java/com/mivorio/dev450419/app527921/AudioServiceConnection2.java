/*
 * Connects a PlayerActivity2 to the audio service and syncs the two once the binder arrives. It
 * stores the service on the activity, resets playback and resumes it if the service is paused. It
 * then reconciles the activity's playlist with the one the service holds and finally signals that
 * playback is ready. The activity fields audioService, serviceConnected, playlist and
 * restorePending are the shared state, and a disconnect only clears serviceConnected.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
	
	private final PlayerActivity2 activity;
	
	AudioServiceConnection2 (PlayerActivity2 activity) {
		this.activity = activity;
	}
	
	/**
	 * The binder is cast to ServiceBinder and its service to AudioService, so any other binder
	 * throws ClassCastException here.
	 */
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// called when we've successfully connected to AudioService
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceConnected = true;
		activity.setupPlayback();
		PlayerActivity2.resetPlayback();
		// A service that is already paused gets resumed on the activity's side after the reset
		// above.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			PlayerActivity2.resumePlayback (activity);
		}
		if (activity.playlist != null) {
			if (activity.audioService != null) {
				Playlist p = activity.audioService.getPlaylist();
				// A null or empty service playlist counts as none, and the activity's own list is
				// pushed to the service instead; a non-empty one is adopted only when hasSameItems
				// matches, otherwise nothing changes.
				if ((p != null) && (p.size() != 0)) {
					// the service already holds a playlist - adopt it if it matches ours
					if (activity.playlist.hasSameItems(p)) {
						// From here the activity and its list adapter both refer to the object the
						// service returned.
						activity.playlist = p;
						activity.audioService.refreshPlaylist();
		                activity.audioService.setMode(PlayerActivity2.getServiceMode());
						PlayerActivity2.getServiceMode();
						PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(p);
						}
					}
				} else {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
		            activity.audioService.setMode(PlayerActivity2.getServiceMode());
				}
	            PlayerActivity2.getServiceMode();
				// Track and queue are restored only after the playlist has been settled with the
				// service, track first.
				if (activity.restorePending) {
					PlayerActivity2.restoreTrack (activity);
					PlayerActivity2.restoreQueue (activity);
				}
			}
		}
		PlayerActivity2.onPlaybackReady(activity);
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceConnected = false;
	}
}
