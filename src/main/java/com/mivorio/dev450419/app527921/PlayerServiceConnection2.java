/*
 * Handles the audio service bind for an Audio96040 player. On connect it stores the service, marks
 * it bound, refreshes the controls and reconciles playlists. If the service holds a non-empty
 * playlist that isSamePlaylist as the player's, the player and its adapter adopt the service's
 * instance. If the service's playlist is null or empty, the player's playlist is pushed into it. A
 * different non-empty playlist in the service is left alone. Only after this is a pending play
 * handled.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2
    implements ServiceConnection
{

    final Audio96040 player;

    PlayerServiceConnection2(Audio96040 audio96040)
    {
        player = audio96040;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        player.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        player.serviceBound = true;
        player.updateControls();
        Audio96040.access$4000();
        // A service already paused when the bind completes gets one extra player call.
        if(player.audioService.getState() == PlayerState.Paused)
            Audio96040.access$6800(player);
        // Reconciliation needs a playlist on the player side; without one, only the final call
        // below runs.
        if(player.playlist != null && player.audioService != null)
        {
            Playlist playlist = player.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                if(player.playlist.isSamePlaylist(playlist))
                {
                    // From here on, the player, the adapter and the service all refer to the same
                    // Playlist object.
                    player.playlist = playlist;
                    player.audioService.preparePlaylist();
                    AudioService audioservice = player.audioService;
                    audioservice.setClientId(Audio96040.access$4800());
                    Audio96040.access$4800();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // The service has nothing to play, so it takes the player's playlist and prepares
                // it, like the adopting branch does.
                player.audioService.setPlaylist(player.playlist);
                player.audioService.preparePlaylist();
                AudioService audioservice1 = player.audioService;
                audioservice1.setClientId(Audio96040.access$4800());
            }
            Audio96040.access$4800();
            // A pending play is handled only after the service's playlist has been settled.
            if(player.pendingPlay)
            {
                Audio96040.access$7600(player);
                Audio96040.access$7700(player);
            }
        }
        Audio96040.access$7100(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; the audioService reference stays set.
        player.serviceBound = false;
    }
}
