/*
 * Applies results that the playlist manager service broadcasts to the owning activity. A loaded or
 * expanded playlist replaces the activity's playlist, takes the repeat mode and play order stored
 * in preferences, and is reconciled with the audio service: when the service holds the same
 * playlist, the restored copy takes over the service's current track and playback state, and when
 * it holds a different list the service is left alone. A failed load leads to an expansion
 * request, and the end of an expansion or an expansion error hides the refresh spinner. Only the
 * loaded branch also saves the playlist and restarts the paused-state helper.
 */
package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the playlist manager broadcasts.
 */
public class Audio95629$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, service reference, list view and indicators are updated; set once
     * by the constructor.
     */
    final Audio95629 activity;
    
    ////////////////////////////////////////////////////////////////
    public Audio95629$PlaylistManagerReceiver(
            Audio95629 act) {
        activity = act;
    }
        
    ////////////////////////////////////////////////////////////////
    /**
     * Update current activity from loaded playlist.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Matched against the manager's action strings; any other action is ignored, and
        // PLAYLIST_SAVED deliberately has no effect.
        final String action = intent.getAction();
        if ("com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before the activity's playlist is replaced, so it compares the service's
            // list with the old playlist; it is true when the service has no playlist at all and
            // false when there is no service.
            boolean isCurrent = 
                    (activity.audioService != null) && 
                    (((activity.audioService.getPlaylist() == null) || activity
                    .audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // Read from preferences before the swap so the stored user choices override whatever
            // modes the restored playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            // The manager keeps the result in a static slot; null means nothing to apply and the
            // whole update is skipped.
            Playlist restoredPlaylist = Audio95629_PlaylistManager.getCurrentPlaylist();
            if (restoredPlaylist != null) {
                activity.playlist = restoredPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                
                // Restore the playback position
                if ((activity.audioService != null) && (restoredPlaylist != null)) {
                    // The service's current list decides whether the restored one may be handed to
                    // it; with no service list, updateService stays true and the restored list is
                    // given to the service.
                    Playlist list = activity.audioService.getPlaylist();
                    boolean updateService = true;
                    if (list != null) {
                        // Object equality: true when the service already holds the very instance
                        // now assigned to the activity, in which case its current index is left as
                        // it is.
                        boolean isSame = list.equals((Object) activity.playlist);
                        if (!isSame) {
                            // Same playlist in a different instance: the restored copy must be
                            // pointed at the track the service is on before it replaces the
                            // service's list.
                            if (list.isSamePlaylist(restoredPlaylist)) {
                                int currentIndex = list.getCurrentIndex();
                                // The service list's index is trusted only if it is set and its
                                // item matches the service's current item; otherwise that item is
                                // searched for in the restored list.
                                if ((currentIndex == -1)
                                        || !AudioItem.isSame(
                                                list.getItem(currentIndex),
                                                activity.audioService.getCurrentItem())) {
                                    // Find the track the service is playing
                                    AudioItem match = activity.audioService.getCurrentItem();
                                    if (match != null) {
                                        // Lookup by item first, then by URI. Example: the service
                                        // plays item X at index 4 of its list while the restored
                                        // list holds X at 2; indexOf returns 2, and if X is not
                                        // found as an item, indexOfUri can still match it by its
                                        // URI.
                                        currentIndex = restoredPlaylist.indexOf(match);
                                        if (currentIndex == -1) {
                                            currentIndex = restoredPlaylist.indexOfUri(match
                                                    .getUri());
                                        }
                                    } else {
                                        currentIndex = -1;
                                    }
                                }
                                // A result of -1 fails isValidIndex, so the restored list then
                                // keeps the index it was loaded with.
                                if (restoredPlaylist.isValidIndex(currentIndex)) {
                                    restoredPlaylist.setCurrentIndex(currentIndex);
                                }
                            } else {
                                // the audio controller is playing something else
                                // leave the player alone
                                updateService = false;
                            }
                        }
                        if (updateService) {
                            // Copies the service's playback state so the restored list reports
                            // playing or paused just like the service.
                            restoredPlaylist.setState(activity.audioService.getState());
                        }
                    }
                    if (updateService) {
                        // Hands the restored list over and has the service re-read it, unless the
                        // service is on an unrelated playlist.
                        activity.audioService.setPlaylist(restoredPlaylist);
                        activity.audioService.refreshPlaylist();
                    }
                }

                // Rebinds the list view to the new playlist, which also reapplies the saved scroll
                // position, then redraws both mode indicators from preferences.
                activity.updatePlaylistAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Persists the playlist just applied through the manager's SAVE action.
                activity.savePlaylist();
                
                // When the service held the old copy of this playlist, it is switched to the
                // activity's playlist, which is now the restored one.
                if (isCurrent) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                
                // Re-reads position and duration and enables or disables the seek bar for the new
                // playlist.
                activity.refreshSeekBar();
                // Restarts the helper that the Paused state broadcast normally starts, since no
                // state broadcast may arrive for a service that is already paused.
                if ((activity.audioService != null) && activity.isPlayingPlaylist()
                        && (activity.audioService.getState() == PlaybackState.Paused)) {
                    if (activity.progressBarHelper != null) {
                        activity.progressBarHelper.start();
                    }
                }
            }
        } else if ("com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No cached playlist was usable, so the playlist is rebuilt from the resource arrays;
            // expandPlaylist sends the EXPAND request, whose result comes back here as
            // PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same reconciliation as for PLAYLIST_LOADED, without the save and without restarting
            // the paused-state helper.
            boolean isCurrent = 
                    (activity.audioService != null) && 
                    (((activity.audioService.getPlaylist() == null) || activity
                    .audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist restoredPlaylist = Audio95629_PlaylistManager.getCurrentPlaylist();
            // Whether or not a playlist is available, this branch ends by hiding the spinner that
            // expandPlaylist showed.
            if (restoredPlaylist != null) {
                activity.playlist = restoredPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
               
                // Restore the playback position
                if ((activity.audioService != null) && (restoredPlaylist != null)) {
                    Playlist list = activity.audioService.getPlaylist();
                    boolean updateService = true;
                    if (list != null) {
                        boolean isSame = list.equals((Object) activity.playlist);
                        if (!isSame) {
                            if (list.isSamePlaylist(restoredPlaylist)) {
                                int currentIndex = list.getCurrentIndex();
                                if ((currentIndex == -1)
                                        || !AudioItem.isSame(
                                                list.getItem(currentIndex),
                                                activity.audioService.getCurrentItem())) {
                                    // Find the track the service is playing
                                    AudioItem match = activity.audioService.getCurrentItem();
                                    if (match != null) {
                                        currentIndex = restoredPlaylist.indexOf(match);
                                        if (currentIndex == -1) {
                                            currentIndex = restoredPlaylist.indexOfUri(match
                                                    .getUri());
                                        }
                                    } else {
                                        currentIndex = -1;
                                    }
                                }
                                if (restoredPlaylist.isValidIndex(currentIndex)) {
                                    restoredPlaylist.setCurrentIndex(currentIndex);
                                }
                            } else {
                                // the audio controller is playing something else
                                // leave the player alone
                                updateService = false;
                            }
                        }
                        if (updateService) {
                            restoredPlaylist.setState(activity.audioService.getState());
                        }
                    }
                    if (updateService) {
                        activity.audioService.setPlaylist(restoredPlaylist);
                        activity.audioService.refreshPlaylist();
                    }
                }

                activity.updatePlaylistAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                
                if (isCurrent) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Stop the UI spinner
            activity.hideProgressAction();
        } else if ("com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do when the playlist has been saved
        } else if ("com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent
                    .getStringExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for a status name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING acts, clearing the spinner that expandPlaylist showed.
                PlaylistStatus type = PlaylistStatus.valueOf(status);
                switch (type) {
                    case ERROR_EXPANDING:
                        activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
