/*
 * Connects the activity to the playback service and reconciles their playlists. On connect it
 * stores the service and refreshes the seek bar and playback views. If the service has no playlist
 * or an empty one, it receives the activity's playlist. If needsUpdate reports the activity's copy
 * as out of date, the activity adopts the service's list, pushes the selection back and points the
 * adapter at it. When needsPlaylistSync is set, both cache sync runs start afterwards. Disconnect
 * only clears serviceBound.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection
{
	final Audio96016 activity;
	
	PlaybackServiceConnection2(Audio96016 activity) { this.activity = activity; }
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) 
	{
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.serviceBound = true;

		activity.refreshSeekBar();
		
		activity.updatePlaybackViews();
		// Paused gets its view restored after the general update, so it is not overwritten by it.
		if (activity.audioService.getState() == PlaybackState.Paused)
			activity.restorePausedView();
		
		if (activity.playlist != null && activity.audioService != null)
		{
			final Playlist serviceList = activity.audioService.getPlaylist();
			
			// service doesn't have a playlist yet - copy our current list to it
			if (serviceList == null || serviceList.getCount() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.apply();
				// selectIndex follows apply, so the selection is sent after the service has the
				// new list.
				activity.audioService.selectIndex(activity.getSelectedIndex());
			}
			// take over the service's playlist
			else if (activity.playlist.needsUpdate(serviceList))
			{
				// From here on, the activity and the service hold the same Playlist reference, so
				// changes made through either are seen by both.
				activity.playlist = serviceList;
				activity.audioService.apply();
				activity.audioService.selectIndex(activity.getSelectedIndex());
				activity.getSelectedIndex();
				
				// The adapter is pointed at the adopted list; otherwise it would keep showing the
				// activity's previous playlist.
				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				if (adapter != null) 
					adapter.setPlaylist(activity.playlist);
			}
			
			activity.getSelectedIndex();
			
			// sync the cached state of the playlist items
			if (activity.needsPlaylistSync)
			{
				// The playlist sync runs before the audio sync, and both run only after the
				// playlist has been reconciled above.
				activity.runPlaylistCacheSync();
				activity.runAudioCacheSync();
			}
		}
		
		activity.onPlaybackConnected();
	}

	@Override 
	public final void onServiceDisconnected(ComponentName name) 
    { 
		activity.serviceBound = false; 
    }
}
