/*
 * On connect, stores the player service, marks it bound, refreshes the seek bar and reconciles the
 * playlists. An empty service playlist is handed the activity's list. A matching one replaces both
 * the activity's list and the adapter's list, so all three share the service's instance. On
 * disconnect only serviceBound is cleared, and playerService stays set.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives callbacks for service bindings.
 */
final class PlayerServiceConnection implements ServiceConnection {
	final Audio94267 audio;
	PlayerServiceConnection(Audio94267 audio94267) {
		audio=audio94267;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		audio.playerService = (AudioService)((ServiceBinder)service).getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();
		Audio94267.access$4000();
		if(audio.playerService.getState()==PlaybackState.Paused)
			Audio94267.access$6800(audio);
		if(audio.playlist!=null && audio.playerService!=null) {
			Playlist serviceList=audio.playerService.getPlaylist();
			// A null service playlist and a zero-size one are handled the same way.
			if(serviceList==null || serviceList.size()==0) { // Service playlist is empty.
				audio.playerService.setPlaylist(audio.playlist);
				audio.playerService.refresh();
				audio.playerService.setDebug(Audio94267.access$4800());
			} else {
				if(audio.playlist.matches(serviceList)) { // Playlist is the same as the service playlist.
					audio.playlist=serviceList;
					audio.playerService.refresh();
					audio.playerService.setDebug(Audio94267.access$4800());
					Audio94267.access$4800();
					PlaylistAdapter lAdapter = (PlaylistAdapter)audio.getListAdapter();

					if(lAdapter!=null) lAdapter.setPlaylist(serviceList);
				}
			}
			Audio94267.access$4800();
			// The needsSync calls access$7600 and then access$7700, and run only after the
			// playlists have been reconciled.
			if(audio.needsSync) {
				Audio94267.access$7600(audio);
				Audio94267.access$7700(audio);
			}
		}
		Audio94267.access$7100(audio);
		
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		audio.serviceBound = false;
		
	}
}
