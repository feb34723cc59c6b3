/*
 * On connecting, stores the playback service, enables the controls and refreshes the view, then
 * reconciles playlists. An empty service playlist receives the activity's list, and a service list
 * with the same items replaces the activity's own. A pending restore then reapplies the playback
 * and scroll positions before onPlaybackSetup runs. Disconnecting only clears serviceBound.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection252 implements ServiceConnection {

	final Audio96252 activity;

	PlaybackServiceConnection252(final Audio96252 a) {
		
		activity = a;
	}
	
	
	@Override
	public final void onServiceConnected(final ComponentName component, final IBinder service) {

		activity.service = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;

		activity.enableControls();

		Audio96252.refreshPlaybackView();
		
		// The paused UI is applied only for Paused; other states keep what refreshPlaybackView
		// showed.
		if (activity.service.getState() == PlaybackState.Paused) {
			Audio96252.pausePlaybackUI(activity);
		}
		
		if (activity.playlist != null && activity.service != null) {
			
			final Playlist servicePlaylist = activity.service.getPlaylist();
			
			// copy new list to service
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.service.setPlaylist(activity.playlist);
				activity.service.rebuildQueue();
				activity.service.setQueueState(Audio96252.getQueueState());
			}
			else if (activity.playlist.hasSameItems(servicePlaylist)) {
				// otherwise adopt the service's playlist when it matches ours

				activity.playlist = servicePlaylist;
				
				activity.service.rebuildQueue();
				activity.service.setQueueState(Audio96252.getQueueState());
				Audio96252.getQueueState();
				
				final PlaylistAdapter listAdapter = (PlaylistAdapter) activity.getListAdapter();
				
				if (listAdapter != null) {
					listAdapter.setPlaylist(servicePlaylist);
				}
			}
			
			Audio96252.getQueueState();
			
			// Runs only after reconciliation and only when a playlist exists; with a null playlist
			// a pending restore is not applied here.
			if (activity.pendingRestore) {
				Audio96252.restorePlaybackPosition(activity);
				Audio96252.restoreScrollPosition(activity);
			}
		}

		Audio96252.onPlaybackSetup(activity);
	}


	@Override
	public final void onServiceDisconnected(final ComponentName component) {

		activity.serviceBound = false;
	}
}
