/*
 * Connects the player activity to the playback service. On connect it stores the service,
 * refreshes the seek bar and status, restores a paused state and reconciles the local playlist
 * with the service's. It then applies any pending reload and refreshes the UI. On disconnect only
 * serviceBound is cleared, and audioService keeps its reference.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
  implements ServiceConnection
{

  final Audio96068 audio;

  AudioServiceConnection(Audio96068 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder holding an AudioService, or these casts throw
    // ClassCastException.
    audio.audioService = (AudioService)((ServiceBinder)binder).getService();
    audio.serviceBound = true;
    audio.updateSeekBar();
    audio.refreshStatus();
    // The paused state is restored after the seek bar and status have been read from the newly
    // bound service.
    if (audio.audioService.getState() == PlaybackState.Paused)
    {
      audio.restorePausedState(audio);
    }
    // Without a local playlist, no syncing or pending reload takes place.
    if (audio.playlist != null && audio.audioService != null)
    {
      Playlist playlist = audio.audioService.getPlaylist();
      // A non-empty service playlist that is the same playlist as the local one replaces it. A null
      // or empty service playlist is replaced by the local one instead.
      if (playlist != null && playlist.size() != 0)
      {
        // If the service holds a different non-empty playlist, neither the service nor the local
        // side changes.
        if (audio.playlist.isSamePlaylist(playlist))
        {
          audio.playlist = playlist;
          audio.audioService.refreshPlaylist();
          audio.audioService.setDebug(audio.getSavedPosition());
          audio.getSavedPosition();
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();
          if (playlistAdapter != null)
          {
            // The adapter may not be set yet, and in that case only the local playlist field
            // changes.
            playlistAdapter.setPlaylist(playlist);
          }
        }
      } else
      {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.refreshPlaylist();
        audio.audioService.setDebug(audio.getSavedPosition());
      }
      audio.getSavedPosition();
      // The pending playlist and reload run only after the playlists are reconciled, with the
      // playlist applied first.
      if (audio.reloadPending)
      {
        audio.applyPendingPlaylist(audio);
        audio.applyPendingReload(audio);
      }
    }
    audio.refreshUi(audio);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the flag is cleared; audioService still points at the old service object.
    audio.serviceBound = false;
  }
}
